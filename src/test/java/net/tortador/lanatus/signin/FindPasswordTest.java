/*
 * Walks from the sign-in screen's login form through the forgot-password button to
 * FindPasswordFragment, resets the password with a fresh code and checks the app signs in with it.
 * before holds the code userWithPassword left, so the wait only passes on a newly logged one;
 * passwordWorks then signs in against the backend to prove the new password took.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitFinishing;
import static net.tortador.lanatus.signin.Screens.type;
import static net.tortador.lanatus.signin.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.FindPasswordFragment;

/** Issue 6 job 3: find password (code type 2, account/reset_pwd) signs in with the new one. */
public class FindPasswordTest extends AppTestCase {

    @Test
    public void aNewPasswordIsSetAndTheUserSignedIn() {
        String mobile = Screens.userWithPassword("secret123");
        String before = TestSupport.backend().lastCaptcha(mobile);
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        view(activity, R.id.login_btn).performClick();
        View login = Screens.shown(activity).getView();
        type(login, R.id.mobile_edit, mobile);
        // The mobile typed here is carried into the find-password form, as checked below.
        login.findViewById(R.id.forget_btn).performClick();

        assertTrue(Screens.shown(activity) instanceof FindPasswordFragment);
        View screen = Screens.shown(activity).getView();
        assertEquals(mobile, ((EditText) screen.findViewById(R.id.mobile_edit)).getText().toString());
        screen.findViewById(R.id.validate_btn).performClick();
        // Returns once a code differing from before is logged.
        Screens.awaitCaptcha(mobile, before);

        type(screen, R.id.captcha_edit, TestSupport.backend().lastCaptcha(mobile));
        type(screen, R.id.new_password_edit, "newsecret");
        screen.findViewById(R.id.done_btn).performClick();
        // Finishing marks the sign-in done.
        awaitFinishing(activity);
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals(mobile, TestSupport.me().mobile);
        assertTrue(Screens.passwordWorks(mobile, "newsecret"));
    }
}
