/*
 * Tests the me tab of the main screen, reached by starting the app and selecting tab 3. A tourist
 * sees the login button and a short entry list. A signed-in user, set up with one published
 * picture post and one follower, sees his header counts, a recent-activity row and an unread
 * badge, and each header view and entry must start its screen. ProfileTests.started consumes the
 * intents it reads, so each check sees only what was started after the previous one.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJMessageBoxActivity;
import net.tortador.lanatus.activity.SSJOrderListActivity;
import net.tortador.lanatus.activity.SSJSettingActivity;
import net.tortador.lanatus.activity.SSJUserActivity;
import net.tortador.lanatus.activity.SSJWishListActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;

import unnamed.PostApi;
import unnamed.UserApi;

/** Issue 5 job 5 and issue 10 job 1: the me tab. */
public class ProfileTabTest extends AppTestCase {

    @Test
    public void aTouristSeesTheLoginHeader() {
        SSJMainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.profile_item_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_login_button).getVisibility());
        // The header plus three entries while signed out.
        assertEquals(1 + 3, list.getCount());

        main.findViewById(R.id.profile_login_button).performClick();
        // The login button starts the sign-in screen.
        assertTrue(ProfileTests.started(main, SSJAuthActivity.class).getAsBoolean());
    }

    @Test
    public void aSignedInUserSeesHisHeaderBadgeAndEntries() {
        final SSJUser user = TestSupport.signInNewUser();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("post_topic", 1);
        // One picture in the post, which later shows as one visible image in the recent-activity
        // row.
        post.put("img_url_list", "[\"breakfast.jpg\"]");
        ProfileTests.Answer published = new ProfileTests.Answer();
        PostApi.publishPost(post, published);
        published.await();
        // A second new user becomes current and follows the first, giving one fan and one notice.
        TestSupport.signInNewUser();
        ProfileTests.Answer followed = new ProfileTests.Answer();
        UserApi.addConcern(user.uiid, followed);
        followed.await();
        // Switches back to the first user before the app starts.
        SSJContext.getsShareInstance().setMe(user);

        final SSJMainActivity main = startApp();
        final ListView list = (ListView) main.findViewById(R.id.profile_item_view);
        TestSupport.idleUntil("the unread badge", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The list is measured and laid out on every poll so it has child views to
                // inspect.
                ProfileTests.layout(main);
                // The badge is looked up on the last laid-out row, which the message entry at
                // position 4 is expected to be.
                View last = list.getChildAt(list.getChildCount() - 1);
                TextView lastBadge = last == null ? null : (TextView) last.findViewById(R.id.badge_view);
                return lastBadge != null && lastBadge.getVisibility() == View.VISIBLE
                        && "1".equals(lastBadge.getText().toString());
            }
        });
        assertEquals(user.getDisplayName(), text(main, R.id.profile_tv_username));
        assertEquals(user.getSignature(), text(main, R.id.profile_tv_sign));
        // One fan from the follow above; no following and no collections.
        assertEquals("粉丝：1", text(main, R.id.profile_header_fans));
        assertEquals("关注：0", text(main, R.id.profile_header_following));
        assertEquals("收藏：0", text(main, R.id.profile_header_wished));
        // Signed in, the list has the header plus four entries.
        assertEquals(1 + 4, list.getCount());
        // the recent-activity row shows the user's last picture
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.rec_feed_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.image0).getVisibility());
        // With one picture, the second image slot is invisible rather than gone.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.image1).getVisibility());

        opens(main, main.findViewById(R.id.profile_set_btn), SSJSettingActivity.class);
        opens(main, main.findViewById(R.id.profile_header_wished), SSJWishListActivity.class);
        opens(main, main.findViewById(R.id.profile_iv_avatar), SSJUserActivity.class);
        shadowOf(list).performItemClick(1);
        assertTrue(ProfileTests.started(main, SSJUserActivity.class).getAsBoolean());
        shadowOf(list).performItemClick(2);
        assertTrue(ProfileTests.started(main, SSJOrderListActivity.class).getAsBoolean());
        shadowOf(list).performItemClick(3);
        // Entry 3 opens a view intent instead of a screen of the app; only part of its URL is
        // checked.
        Intent taobao = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertTrue(taobao.getDataString().contains("olist"));
        shadowOf(list).performItemClick(4);
        assertTrue(ProfileTests.started(main, SSJMessageBoxActivity.class).getAsBoolean());
    }

    /** Starts the launcher and returns the main screen it opens, on its me tab. */
    private static SSJMainActivity startApp() {
        SSJMainActivity main = TestSupport.startMain().get();
        // 3 is the me tab, per the comment above.
        main.onTabbarClick(3);
        // Lets the tab's work run before any views are read.
        ProfileTests.idle();
        return main;
    }

    private static void opens(SSJMainActivity main, View view, Class<?> screen) {
        view.performClick();
        // The screen's simple name is the failure message.
        assertTrue(screen.getSimpleName(), ProfileTests.started(main, screen).getAsBoolean());
    }

    private static String text(SSJMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
