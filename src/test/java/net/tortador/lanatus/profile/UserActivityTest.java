/*
 * Opens another account's user page and checks its header, its paged posts, follow and unfollow, a
 * tourist's follow tap, and the share and report menu. Most tests sign in an author and then a
 * second new user, so the page is viewed by someone else; the tourist test clears the signed-in
 * user instead. open builds the page from a copy holding only the author's uiid and nickname, then
 * idles. Results that land asynchronously are polled with TestSupport.idleUntil. The follow state
 * is read back from the server through UserApi.getUserInfo, not taken from the buttons.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJUserActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PostApi;
import unnamed.UserApi;

/** Issue 10 job 2: the user page. */
public class UserActivityTest extends AppTestCase {

    @Test
    public void showsTheUserAndPagesThroughThePosts() {
        final SSJUser author = TestSupport.signInNewUser();
        // Twelve posts are published so that a first page of ten leaves exactly two for the second
        // page.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> post = new HashMap<String, Object>();
            post.put("post_topic", 1);
            post.put("description", "第" + i + "条");
            ProfileTests.Answer answer = new ProfileTests.Answer();
            PostApi.publishPost(post, answer);
            // Each publish is awaited before the next one, so all twelve exist before the viewer
            // opens the page.
            answer.await();
        }
        // This switches to a fresh viewer, so the page shows someone else and offers follow.
        TestSupport.signInNewUser();

        final SSJUserActivity activity = open(author);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        TestSupport.idleUntil("the first page", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The expected count is 1 + 10 + 1: a header row, the first ten posts, and the
                // loading row at the bottom.
                return list.getCount() == 1 + 10 + 1;
            }
        });
        assertEquals(author.getDisplayName(), ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.f_layout).getVisibility());

        // scrolled to the loading row, the list fetches the next page
        list.setSelection(list.getCount() - 1);
        // The views are laid out so the selection of the last row takes effect. Then the idle
        // scroll state is reported by hand, which is what triggers the next page.
        ProfileTests.layout(activity);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.idleUntil("the second page", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The expected count is 1 + 12: the header plus all twelve posts. With only two
                // posts on the second page, no loading row is left.
                return list.getCount() == 1 + 12;
            }
        });
    }

    @Test
    public void followThenUnfollowSendsTheOtherRequestEachTap() {
        final SSJUser author = TestSupport.signInNewUser();
        TestSupport.signInNewUser();
        SSJUserActivity activity = open(author);
        final View follow = activity.findViewById(R.id.follow);
        final View unfollow = activity.findViewById(R.id.unfollow);

        follow.performClick();
        // The buttons swap at once, before any answer arrives. awaitConcerned then polls the
        // server until is_concerned matches.
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        // 1 after follow, 0 after unfollow, so each tap must send the opposite request to the
        // previous one.
        awaitConcerned(author, 1);

        unfollow.performClick();
        assertEquals(View.VISIBLE, follow.getVisibility());
        awaitConcerned(author, 0);
    }

    @Test
    public void aTouristsFollowTapOpensSignInAndKeepsTheButtons() {
        SSJUser author = TestSupport.signInNewUser();
        SSJUser authorCopy = author.clone();
        // Clearing the signed-in user and awaiting a new one leaves a tourist. The page is opened
        // from the copy taken before that.
        SSJContext.getsShareInstance().setMe(null);
        TestSupport.awaitUser();
        SSJUserActivity activity = open(authorCopy);

        activity.findViewById(R.id.follow).performClick();
        // A tourist's tap must not swap the buttons: follow stays visible and unfollow stays gone,
        // while the sign-in screen is started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.unfollow).getVisibility());
        TestSupport.idleUntil("the sign-in screen", ProfileTests.started(activity, SSJAuthActivity.class));
    }

    @Test
    public void shareAndReport() {
        SSJUser author = TestSupport.signInNewUser();
        TestSupport.signInNewUser();
        SSJUserActivity activity = open(author);

        activity.findViewById(R.id.action_bar_right_item).performClick();
        // The right action-bar item opens a dialog; item 0 shares and item 1 reports.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareView).getVisibility());

        activity.findViewById(R.id.action_bar_right_item).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idleUntil("the report answer", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The report succeeds only when the server's answer has been shown as the latest
                // toast, so the test polls for that text.
                return "您的举报已成功受理".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        activity.findViewById(R.id.action_bar_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the user page the way another screen would. It passes an SSJUser with only uiid and
     * nickname set, so the display name, posts and follow state must come from the page's own
     * requests. It idles before returning.
     */
    private static SSJUserActivity open(SSJUser user) {
        SSJUser shown = new SSJUser(null);
        shown.uiid = user.uiid;
        shown.nickname = user.nickname;
        Intent intent = new Intent().putExtra("user", shown);
        SSJUserActivity activity = Robolectric.buildActivity(SSJUserActivity.class, intent).setup().get();
        ProfileTests.idle();
        return activity;
    }

    /**
     * Each poll makes a fresh UserApi.getUserInfo call, waits for it and compares
     * data.is_concerned with expected. optInt gives 0 when the field is absent, so an expected 0
     * also matches an answer without it.
     */
    private static void awaitConcerned(final SSJUser author, final int expected) {
        TestSupport.idleUntil("is_concerned " + expected, new BooleanSupplier() {
            public boolean getAsBoolean() {
                ProfileTests.Answer answer = new ProfileTests.Answer();
                UserApi.getUserInfo(author.uiid, answer);
                JSONObject json = answer.await();
                return json.optJSONObject("data").optInt("is_concerned") == expected;
            }
        });
    }
}
