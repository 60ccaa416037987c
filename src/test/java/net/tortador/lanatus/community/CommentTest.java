/*
 * Exercises comments on a post's detail screen: posting with a chosen head, replying, deleting
 * one's own, reporting another's, paging ten at a time, ignoring blank text and sending a guest to
 * sign in. Posts and comments are seeded and read back through Feeds, and the server copy is
 * compared with what the screen shows. The screen is read through its ListView adapter, whose
 * items mix the post's header row with SSJComment items. The comments, row and commentCount
 * helpers filter to SSJComment, so counts and positions ignore the header.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJFeedDetailActivity;
import net.tortador.lanatus.model.SSJComment;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJHeadViewItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8 job 4: comments on a post, paged; post with a head, reply, delete own, report. */
public class CommentTest extends AppTestCase {

    @Test
    public void commentWithAChosenHeadThenReplyDeleteOwnAndReportAnother() throws Exception {
        TestSupport.awaitUser();
        // The first signed-in user writes the post and the first comment. The second sign-in makes
        // the reader someone else, so that comment can be replied to and reported.
        SSJUser other = TestSupport.signInNewUser();
        String id = Feeds.publish("评论区");
        Feeds.comment(id, "沙发");
        TestSupport.signInNewUser();
        SSJFeedDetailActivity detail = FeedDetailTest.open(Feeds.byId(id));
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        TestSupport.idleUntil("the comment", commentCount(list, 1));

        // A constellation head (index 3) goes with the comment.
        detail.findViewById(R.id.head_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The head picker has several pages. Only page 0's grid is clicked, so exactly one head is
        // chosen.
        for (SSJHeadViewItem page : Screens.findAll(detail.getWindow().getDecorView(), SSJHeadViewItem.class)) {
            if (page.getPageIndex() == 0) {
                Screens.find(page, GridView.class).performItemClick(null, 3, 3);
            }
        }
        send(detail, "真好吃");
        TestSupport.idleUntil("the comment shown", commentCount(list, 2));
        // Index 1, because the seeded comment holds index 0.
        JSONObject mine = Feeds.comments(id).get(1);
        assertEquals("真好吃", mine.optString("content"));
        // reloaded, the head is a picture the server serves
        String head = mine.optString("avatar");
        assertTrue(head, head.startsWith(TestSupport.backend().baseUrl()));
        assertNotNull(ImageIO.read(new URL(head)));
        // In the list, the just-sent comment keeps the chosen mipmap id as its avatar string
        // rather than the server's URL.
        assertEquals(String.valueOf(R.mipmap.icon_mojie), comments(list).get(1).avatar);

        // Reply to the other user's comment.
        row(list, 0).performClick();
        // Tapping a comment row puts its author's name into the edit's hint, marking the next send
        // as a reply.
        assertEquals("回复 " + comments(list).get(0).getDisplayName(), ((EditText) detail.findViewById(R.id.comment_edit_text)).getHint().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        send(detail, "谢谢");
        TestSupport.idleUntil("the reply shown", commentCount(list, 3));
        // The stored reply must name the other user as reply_uid.
        assertEquals(other.uiid, Feeds.comments(id).get(2).optString("reply_uid"));

        // Delete one's own comment once its key has come back.
        final SSJComment own = comments(list).get(1);
        // The wait holds the same SSJComment object and polls it until its key is filled in.
        TestSupport.idleUntil("the comment's key", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return own.key != null;
            }
        });
        row(list, 1).findViewById(R.id.action_btn).performClick();
        // For one's own comment the first menu item is 删除, while for another user's it is 举报.
        assertEquals("删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idleUntil("the comment removed", commentCount(list, 2));
        // On the server the count drops back to 2: the seeded comment and the reply.
        assertEquals(2, Feeds.comments(id).size());

        // Report the other user's comment.
        row(list, 0).findViewById(R.id.action_btn).performClick();
        assertEquals("举报", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idleUntil("the report", FeedDetailTest.toast("您的举报已成功受理"));
    }

    @Test
    public void commentsComeTenAPage() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        String id = Feeds.publish("十二条评论");
        for (int i = 0; i < 12; i++) {
            Feeds.comment(id, "评论" + i);
        }
        SSJFeedDetailActivity detail = FeedDetailTest.open(Feeds.byId(id));
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // Twelve comments load ten at first, while the header's count shows all 12.
        TestSupport.idleUntil("the first page", commentCount(list, 10));
        assertEquals("评论 (12)", ((TextView) detail.findViewById(R.id.comment_sum)).getText().toString());

        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.idle();
        // Selecting the last item and then reporting SCROLL_STATE_IDLE through the list's own
        // scroll listener asks for the next page. The idle in between lets the selection settle
        // first.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.idleUntil("the second page", commentCount(list, 12));
        // Comments come oldest first, so the last one seeded, 评论11, ends the list at index 11.
        assertEquals("评论11", comments(list).get(11).content);
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        String id = Feeds.publish("空评论");
        SSJFeedDetailActivity detail = FeedDetailTest.open(Feeds.byId(id));
        // Text of only spaces and a newline is expected to clear the edit and send nothing,
        // neither to the list nor to the server.
        send(detail, "  \n ");
        Screens.idle();
        assertEquals("", ((EditText) detail.findViewById(R.id.comment_edit_text)).getText().toString());
        assertEquals(0, comments((ListView) detail.findViewById(R.id.list_view)).size());
        assertEquals(0, Feeds.comments(id).size());
    }

    @Test
    public void aTouristIsSentToSignInAndNothingIsSent() {
        TestSupport.awaitUser();
        // No sign-in here, so the screen is used as a guest on a seeded post. The server's count
        // is taken first so it can be compared afterwards.
        String id = Feeds.byText("吐司配溏心蛋")._id;
        int before = Feeds.comments(id).size();
        SSJFeedDetailActivity detail = FeedDetailTest.open(Feeds.byId(id));
        send(detail, "游客的评论");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SSJAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before, Feeds.comments(id).size());
    }

    private static void send(SSJFeedDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText(text);
        // Setting the text and clicking send is the same path a user takes, so sending is refused
        // only by the screen's own checks.
        detail.findViewById(R.id.send_btn).performClick();
    }

    private static List<SSJComment> comments(ListView list) {
        List<SSJComment> out = new ArrayList<SSJComment>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SSJComment) {
                out.add((SSJComment) adapter.getItem(i));
            }
        }
        return out;
    }

    /** The bound row of the n-th comment (the post's header row comes first). */
    private static android.view.View row(ListView list, int n) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // n-- counts down only on comment items, so n = 0 returns the first comment's row
            // after the header is skipped. getView binds a fresh row each time.
            if (adapter.getItem(i) instanceof SSJComment && n-- == 0) {
                return adapter.getView(i, null, list);
            }
        }
        // Reached when n is at least the number of comments shown.
        throw new AssertionError("no comment row");
    }

    /**
     * The adapter is re-read on every poll, so the count follows reloads and deletions.
     */
    private static BooleanSupplier commentCount(final ListView list, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return comments(list).size() == count;
            }
        };
    }
}
