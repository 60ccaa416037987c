/*
 * Drives code sign-in on SSJAuthActivity against the test backend: register_btn first asks for a
 * code for the typed mobile, then signs in once a code is typed. The shared requestCode step waits
 * until the backend logs a code for the mobile, the sent toast shows and the code row is visible.
 * The tests then cover success, a wrong code, a short mobile and the resend countdown, reading
 * codes from the backend's log.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitToast;
import static net.tortador.lanatus.signin.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJCountView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 6 job 1: sign in (or register) with a mobile and an SMS code. */
public class CodeSignInTest extends AppTestCase {

    @Test
    public void aCodeSignsInStoresTheUserAndClosesTheScreen() {
        final SSJUser tourist = TestSupport.awaitUser();
        final SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        final int[] userChanged = {0};
        // Counts local broadcasts with action "1"; the success test needs at least one after
        // sign-in.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userChanged[0]++;
            }
        }, new IntentFilter("1"));

        // A fresh mobile per test keeps codes and users of other tests apart.
        final String mobile = TestSupport.newMobile();
        requestCode(activity, mobile);

        type(activity.getWindow().getDecorView(), R.id.captcha_edit_text, TestSupport.backend().lastCaptcha(mobile));
        activity.findViewById(R.id.register_btn).performClick();
        // Finishing is the last visible step of a successful sign-in, so the asserts after it can
        // read the stored user.
        TestSupport.idleUntil("signed in and closed", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        });
        SSJUser me = TestSupport.me();
        assertTrue(me.isAuthReal());
        assertEquals(mobile, me.mobile);
        // A uid other than the tourist's shows a new signed-in user replaced it.
        assertFalse(tourist.uid == me.uid);
        assertTrue(userChanged[0] > 0);
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCodeShowsTheCodeLoginError() {
        TestSupport.awaitUser();
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        requestCode(activity, mobile);

        String code = TestSupport.backend().lastCaptcha(mobile);
        // Picks a code sure to differ from the real one: a real "000000" gets "111111", anything
        // else gets "000000".
        type(activity.getWindow().getDecorView(), R.id.captcha_edit_text, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.register_btn).performClick();
        awaitToast(activity.getString(R.string.captcha_login_error));
        assertFalse(TestSupport.me().isAuthReal());
        // The screen stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMobileOfOtherThanElevenDigitsIsRefusedBeforeAnyRequest() {
        TestSupport.awaitUser();
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        // Cuts an eleven-digit mobile to its first ten digits.
        String mobile = TestSupport.newMobile().substring(0, 10);
        type(activity.getWindow().getDecorView(), R.id.phone_edit, mobile);
        activity.findViewById(R.id.register_btn).performClick();
        // The supplier is true at once; the call gives idleUntil its turn before the asserts read
        // the backend log.
        TestSupport.idleUntil("nothing", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return true;
            }
        });
        // No logged code for the ten-digit mobile shows no code request reached the backend.
        assertNull(TestSupport.backend().lastCaptcha(mobile));
        assertEquals(View.GONE, activity.findViewById(R.id.captcha_layout).getVisibility());
    }

    @Test
    public void theCodeCanBeAskedForAgainOnceTheCountdownEnds() {
        TestSupport.awaitUser();
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        requestCode(activity, mobile);
        // validate_btn is the countdown view, disabled while it counts.
        final SSJCountView countView = (SSJCountView) activity.findViewById(R.id.validate_btn);
        assertFalse(countView.isEnabled());

        // the last second of the minute
        SSJCountView.setRemainingSeconds(countView, 1);
        // Idles until the one remaining second runs out and the view enables itself.
        TestSupport.idleUntil("countdown end", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return countView.isEnabled();
            }
        });
        assertEquals(activity.getString(R.string.resend), countView.getText().toString());

        // asked again within the minute: the request goes out and the backend refuses it
        countView.performClick();
        // Counting starts on the click itself, before the backend answers.
        assertTrue(countView.isCounting());
        awaitToast("请求过于频繁");
    }

    /** Types the mobile, asks for a code and waits until the backend has logged it. */
    private static void requestCode(SSJAuthActivity activity, final String mobile) {
        // Uses the window's decor view as root, since these fields sit in the activity's own
        // layout.
        type(activity.getWindow().getDecorView(), R.id.phone_edit, mobile);
        activity.findViewById(R.id.register_btn).performClick();
        // Polls the backend log, not the UI, so the code exists before the toast and row checks.
        TestSupport.idleUntil("captcha sent", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return TestSupport.backend().lastCaptcha(mobile) != null;
            }
        });
        awaitToast(activity.getString(R.string.captcha_has_send));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captcha_layout).getVisibility());
    }
}
