/*
 * Drives the settings screen under Robolectric for a signed-in user and for a tourist, and checks
 * the about screen's version text and back button. Each list entry is judged by what it leaves
 * behind: the next started intent, the latest toast or a view turned visible. A signed-in user
 * gets six entries and a log-out button. A tourist gets five entries, so each later entry sits one
 * index lower. The next helper consumes the started intent it returns, so each click that starts a
 * screen is read exactly once, in order.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAboutActivity;
import net.tortador.lanatus.activity.SSJAccountEditActivity;
import net.tortador.lanatus.activity.SSJFeedbackActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJSettingActivity;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 10 job 4: the settings entries, and log out (issue 14: with no sign-in screen). */
public class SettingActivityTest extends AppTestCase {

    @Test
    public void entriesOpenTheirScreensAndLogOutMakesATourist() {
        SSJUser user = TestSupport.signInNewUser();
        SSJMainActivity tabs = TestSupport.startMain().get();
        // The main screen is moved to tab index 3 and kept alive, so the end of the test can check
        // that its profile login button shows once the user has logged out.
        tabs.onTabbarClick(3);
        SSJSettingActivity activity = Robolectric.buildActivity(SSJSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.setting_lv);
        assertEquals(6, list.getCount());

        // performItemClick goes through the list's click listener. The entry positions 0 to 2 must
        // each start the named screen, and the next intent is read straight after each click.
        shadowOf(list).performItemClick(0);
        assertEquals(SSJAccountEditActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        assertEquals(SSJFeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(list).performItemClick(2);
        assertEquals(SSJAboutActivity.class.getName(), next(activity).getComponent().getClassName());

        // Entry 3 starts nothing and only shows the clear-success toast, so this check reads the
        // toast text instead of an intent.
        shadowOf(list).performItemClick(3);
        assertEquals(activity.getString(R.string.clear_successlly), ShadowToast.getTextOfLatestToast());

        // Entry 4 opens the app's store page. It uses ACTION_VIEW with a market URI built on the
        // package name, not an explicit component.
        shadowOf(list).performItemClick(4);
        Intent rate = next(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=net.tortador.lanatus", rate.getDataString());

        shadowOf(list).performItemClick(5);
        // Entry 5 starts no activity; it only makes the share panel visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareView).getVisibility());

        activity.findViewById(R.id.logout_btn).performClick();
        // Log-out returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP set, which the bit test
        // below checks.
        Intent main = next(activity);
        assertEquals(SSJMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // After log-out a new unauthenticated user is awaited. Its uid must differ from the
        // signed-in one, so log-out replaces the user instead of only clearing its auth flag.
        SSJUser me = TestSupport.awaitUser();
        assertFalse(me.isAuthReal());
        assertFalse(user.uid == me.uid);
        // Log-out must not lead to a sign-in screen.
        TestSupport.assertNoSignInStarted();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.profile_login_button).getVisibility());
    }

    @Test
    public void aTouristHasNoAccountEntryAndNoLogout() {
        TestSupport.awaitUser();
        SSJSettingActivity activity = Robolectric.buildActivity(SSJSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.setting_lv);
        // Without a real account the list has five entries, not six, and the log-out button is
        // INVISIBLE rather than GONE.
        assertEquals(5, list.getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logout_btn).getVisibility());
        // the first entry is now the feedback one
        shadowOf(list).performItemClick(0);
        assertEquals(SSJFeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        TestSupport.awaitUser();
        SSJAboutActivity activity = Robolectric.buildActivity(SSJAboutActivity.class).setup().get();
        android.widget.TextView version = (android.widget.TextView) activity.findViewById(R.id.about_version);
        // The expected text is the about_version format string filled with "1.0", so the check
        // follows the resource format.
        assertEquals(activity.getString(R.string.about_version, "1.0"), version.getText().toString());
        activity.mActionBar.getBackBtn().performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the next started intent from the activity's shadow and removes it from the queue, so
     * the next call sees the following start. It returns null when nothing was started.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
