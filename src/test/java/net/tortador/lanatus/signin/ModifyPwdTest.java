/*
 * Covers changing the password on SSJModifyPwd with a code sent to the signed-in user's stored
 * mobile. The first test reaches the screen through the account list and goes back there to check
 * the user stays signed in; the second opens it directly and types a wrong code. Each test signs
 * in a new user, records the last logged code as before, and waits for a newer one after tapping
 * get-code, so the code typed is the one this screen asked for.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitFinishing;
import static net.tortador.lanatus.signin.Screens.awaitToast;
import static net.tortador.lanatus.signin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAccountEditActivity;
import net.tortador.lanatus.activity.SSJModifyPwd;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 6 job 7: change password with a code sent to the stored mobile, from the account screen. */
public class ModifyPwdTest extends AppTestCase {

    @Test
    public void aCodeToTheStoredMobileChangesThePassword() {
        String mobile = TestSupport.signInNewUser().mobile;
        TestSupport.backend().allowNewCaptcha(mobile);
        // The code left by sign-up; awaitCaptcha below waits for one that differs.
        String before = TestSupport.backend().lastCaptcha(mobile);
        SSJAccountEditActivity account = Robolectric.buildActivity(SSJAccountEditActivity.class).setup().get();
        ListView rows = (ListView) account.findViewById(R.id.account_lv_content);
        // Position and id 5 pick the sixth row, whose click starts the activity captured next.
        rows.performItemClick(null, 5, 5);
        // Pops the intent the row started; SSJModifyPwd is built from it so its extras carry over.
        Intent opened = shadowOf(account).getNextStartedActivity();
        SSJModifyPwd activity = Robolectric.buildActivity(SSJModifyPwd.class, opened).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The screen shows the stored mobile rather than asking for one.
        assertEquals(mobile, ((TextView) activity.findViewById(R.id.account_phone)).getText().toString());

        activity.findViewById(R.id.btn_get_code).performClick();
        Screens.awaitCaptcha(mobile, before);
        type(screen, R.id.account_phone_code, TestSupport.backend().lastCaptcha(mobile));
        type(screen, R.id.account_new_pwd, "changed99");
        activity.findViewById(R.id.account_btn_commit).performClick();
        awaitToast(activity.getString(R.string.change_success));
        // Waits past the toast for the screen to close itself.
        awaitFinishing(activity);
        // back on the account screen, which stores its copy of the user (issue 14)
        account.onBackPressed();
        // The back step from the account screen must not start a sign-in activity.
        TestSupport.assertNoSignInStarted();
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals(mobile, TestSupport.me().mobile);
        // Confirms against the backend, not only the app's stored user.
        assertTrue(Screens.passwordWorks(mobile, "changed99"));
    }

    @Test
    public void aWrongCodeShowsTheCaptchaError() {
        String mobile = TestSupport.signInNewUser().mobile;
        TestSupport.backend().allowNewCaptcha(mobile);
        String before = TestSupport.backend().lastCaptcha(mobile);
        // Built without an intent; the code still goes to the stored mobile, as the wait below
        // checks.
        SSJModifyPwd activity = Robolectric.buildActivity(SSJModifyPwd.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        activity.findViewById(R.id.btn_get_code).performClick();
        Screens.awaitCaptcha(mobile, before);
        String code = TestSupport.backend().lastCaptcha(mobile);
        // Same swap as in the code sign-in test: a real "000000" gets "111111", anything else
        // "000000".
        type(screen, R.id.account_phone_code, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.account_new_pwd, "changed99");
        activity.findViewById(R.id.account_btn_commit).performClick();
        awaitToast(activity.getString(R.string.captcha_error));
        assertFalse(activity.isFinishing());
        // The backend still refuses the new password, so it was never set.
        assertFalse(Screens.passwordWorks(mobile, "changed99"));
    }
}
