/*
 * Tests the mobile-and-password form: the sign-in screen's login_btn swaps in LoginFragment, whose
 * own login_btn submits. Success closes the screen and stores a real user; a wrong password or
 * badly formed input leaves the tourist in place. Format errors are read from the latest toast
 * right after the click with no wait, because they are shown before any request.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitFinishing;
import static net.tortador.lanatus.signin.Screens.awaitToast;
import static net.tortador.lanatus.signin.Screens.type;
import static net.tortador.lanatus.signin.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginFragment;

/** Issue 6 job 2: sign in with mobile and password. */
public class PasswordSignInTest extends AppTestCase {

    @Test
    public void mobileAndPasswordSignIn() {
        String mobile = Screens.userWithPassword("secret123");
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        // view looks in the shown fragment, so this is the first fragment's login_btn, not the
        // form's button of the same id.
        view(activity, R.id.login_btn).performClick();
        assertTrue(Screens.shown(activity) instanceof LoginFragment);

        View screen = Screens.shown(activity).getView();
        type(screen, R.id.mobile_edit, mobile);
        type(screen, R.id.password_edit, "secret123");
        // This login_btn is LoginFragment's submit, found under its own view.
        screen.findViewById(R.id.login_btn).performClick();
        awaitFinishing(activity);
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals(mobile, TestSupport.me().mobile);
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() {
        String mobile = Screens.userWithPassword("secret123");
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        view(activity, R.id.login_btn).performClick();
        View screen = Screens.shown(activity).getView();
        type(screen, R.id.mobile_edit, mobile);
        // One character off the password that was set.
        type(screen, R.id.password_edit, "secret124");
        screen.findViewById(R.id.login_btn).performClick();
        awaitToast(activity.getString(R.string.login_error));
        assertFalse(TestSupport.me().isAuthReal());
    }

    @Test
    public void formatChecksRefuseBeforeAnyRequest() {
        TestSupport.awaitUser();
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        view(activity, R.id.login_btn).performClick();
        View screen = Screens.shown(activity).getView();

        // answered at once, with no looper turn for a response
        type(screen, R.id.mobile_edit, "1390000000");
        // Ten digits with a valid password, so only the mobile check can fail.
        type(screen, R.id.password_edit, "secret123");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.mobile_format_error), ShadowToast.getTextOfLatestToast());

        // Eleven digits with a five-character password, so only the password check can fail.
        type(screen, R.id.mobile_edit, "13900000000");
        type(screen, R.id.password_edit, "12345");
        screen.findViewById(R.id.login_btn).performClick();
        // The latest toast is the newer one, so this does not see the earlier mobile error.
        assertEquals(activity.getString(R.string.password_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.me().isAuthReal());
    }
}
