/*
 * Builds notices for an author from a second user, then checks the message box screen. The author
 * publishes a post, a new fan follows the author and comments on it, and the current user is
 * switched back so the screen loads the author's notices. Rows must open the post or the fan's
 * profile, a pull to refresh must bring in a later comment, and the clear action must empty both
 * the list and the server's notice list.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJFeedDetailActivity;
import net.tortador.lanatus.activity.SSJMessageBoxActivity;
import net.tortador.lanatus.activity.SSJUserActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PostApi;
import unnamed.UserApi;

/** Issue 10 job 6: the messages. */
public class MessageBoxActivityTest extends AppTestCase {

    @Test
    public void noticesOpenTheirScreensRefreshAndClear() {
        SSJUser author = TestSupport.signInNewUser();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("post_topic", 1);
        post.put("description", "今天的早餐");
        ProfileTests.Answer published = new ProfileTests.Answer();
        PostApi.publishPost(post, published);
        // The new post's id is the _id of the answer's data object.
        String postId = published.await().optJSONObject("data").optString("_id");

        // Signing in a second user makes it the current one, so the follow and the comment below
        // are made as the fan.
        SSJUser fan = TestSupport.signInNewUser();
        ProfileTests.Answer followed = new ProfileTests.Answer();
        UserApi.addConcern(author.uiid, followed);
        followed.await();
        comment(postId, "看起来好吃");
        // Switches back so the screen loads the author's notices.
        SSJContext.getsShareInstance().setMe(author);

        final SSJMessageBoxActivity activity = Robolectric.buildActivity(SSJMessageBoxActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // One follow notice and one comment notice.
        awaitCount(list, 2);

        // newest first: the comment opens the post, the follow opens the fan
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSJFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the post id under feed_id.
        assertEquals(postId, detail.getStringExtra("feed_id"));
        shadowOf(list).performItemClick(1);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSJUserActivity.class.getName(), user.getComponent().getClassName());
        // The fan's profile screen gets the whole user under user.
        assertEquals(fan.uiid, ((SSJUser) user.getSerializableExtra("user")).uiid);

        // a new comment shows after a pull to refresh
        SSJContext.getsShareInstance().setMe(fan);
        comment(postId, "求做法");
        SSJContext.getsShareInstance().setMe(author);
        // A 600 pixel drag on the refresh view.
        ProfileTests.pull(activity.findViewById(R.id.refresh_view), 600);
        awaitCount(list, 3);

        activity.findViewById(R.id.action_bar_right_text_item).performClick();
        // Clearing asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCount(list, 0);
        ProfileTests.Answer left = new ProfileTests.Answer();
        UserApi.getNotices(left);
        // The clear must reach the server, not only the list.
        assertEquals(0, left.await().optJSONArray("data").length());
    }

    private static void comment(String postId, String text) {
        ProfileTests.Answer answer = new ProfileTests.Answer();
        PostApi.comment(postId, 0, text, null, null, answer);
        // Waits so the comment exists before anything reads the notices.
        answer.await();
    }

    private static void awaitCount(final ListView list, final int count) {
        TestSupport.idleUntil(count + " notices", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getCount() == count;
            }
        });
    }
}
