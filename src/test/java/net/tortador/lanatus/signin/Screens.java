/*
 * Holds the steps the sign-in tests repeat: finding the fragment shown in SSJAuthActivity's
 * content container, typing into fields, and waits that poll toasts, logged codes or a closing
 * activity through TestSupport.idleUntil. Two longer steps build state: userWithPassword signs up
 * a mobile, sets its password through UserApi and returns the app to a tourist, while
 * bindNewMobile completes the bind form that a third-party sign-in leads to. passwordWorks checks
 * a password straight against the backend, bypassing the UI.
 */
package net.tortador.lanatus.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.core.SSJContext;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.FindPasswordFragment;
import unnamed.ResponseCallback;
import unnamed.UserApi;

/** Steps the sign-in tests share: the fragment on the sign-in screen, typing, toasts. */
final class Screens {
    private Screens() {
    }

    /** The fragment shown in the sign-in screen, after its transaction and slide have run. */
    static Fragment shown(SSJAuthActivity activity) {
        // Moves the main looper 500 ms of simulated time so pending transactions and the slide
        // finish; a slide longer than that would still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Null when no fragment sits in R.id.content, which makes view fail on getView.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static View view(SSJAuthActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    /**
     * setText fires the field's text watchers just as typing would.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void awaitToast(final String text) {
        TestSupport.idleUntil("toast " + text, new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Only the latest toast counts; a matching toast already replaced by another does
                // not end the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void awaitCaptcha(final String mobile, final String before) {
        TestSupport.idleUntil("captcha for " + mobile, new BooleanSupplier() {
            public boolean getAsBoolean() {
                String code = TestSupport.backend().lastCaptcha(mobile);
                // With before null any logged code passes; otherwise the code must differ, so a
                // repeat of the same code never ends the wait.
                return code != null && !code.equals(before);
            }
        });
    }

    static void awaitFinishing(final android.app.Activity activity) {
        TestSupport.idleUntil("screen closed", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * After a third-party sign-in answered -10006: the sign-in screen resumes on the bind step,
     * which binds a new mobile with the password and closes the screen. Returns the mobile.
     */
    static String bindNewMobile(ActivityController<SSJAuthActivity> auth, String password) {
        // The pause and resume are what move the screen to the bind step checked next.
        auth.pause().resume();
        assertTrue(shown(auth.get()) instanceof FindPasswordFragment);
        View screen = shown(auth.get()).getView();
        // The password row starts hidden and shows only after the code request below.
        assertEquals(View.GONE, screen.findViewById(R.id.new_password_layout).getVisibility());
        String mobile = TestSupport.newMobile();
        type(screen, R.id.mobile_edit, mobile);
        screen.findViewById(R.id.validate_btn).performClick();
        // A new mobile has no earlier code, so a null before accepts the first one.
        awaitCaptcha(mobile, null);
        // a new mobile needs a password
        final View row = screen.findViewById(R.id.new_password_layout);
        TestSupport.idleUntil("password row", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return row.getVisibility() == View.VISIBLE;
            }
        });
        type(screen, R.id.captcha_edit, TestSupport.backend().lastCaptcha(mobile));
        type(screen, R.id.new_password_edit, password);
        screen.findViewById(R.id.done_btn).performClick();
        awaitFinishing(auth.get());
        return mobile;
    }

    /** A signed-up mobile with the password, the app left with its tourist. */
    static String userWithPassword(String password) {
        String mobile = TestSupport.signInNewUser().mobile;
        TestSupport.backend().allowNewCaptcha(mobile);
        final boolean[] done = {false};
        // Type 2 is the code type the reset call below uses.
        UserApi.getMobileCaptcha(mobile, 2, TestSupport.finished(done));
        TestSupport.idleUntil("captcha", TestSupport.flag(done));
        // The same flag is reused, so it must be cleared before the second call or the wait would
        // end at once.
        done[0] = false;
        UserApi.resetPassword(mobile, TestSupport.backend().lastCaptcha(mobile), password, TestSupport.finished(done));
        TestSupport.idleUntil("password set", TestSupport.flag(done));
        // Clearing the current user makes awaitUser come back with a tourist, leaving the
        // signed-up mobile signed out.
        SSJContext.getsShareInstance().setMe(null);
        TestSupport.awaitUser();
        // Repeated after the reset, before the caller asks for its own code.
        TestSupport.backend().allowNewCaptcha(mobile);
        return mobile;
    }

    /** Whether the backend signs the mobile in with the password (user_type 1). */
    static boolean passwordWorks(String mobile, String password) {
        // Slot 0 marks the finished callback and slot 1 a success; an error leaves slot 1 false,
        // so the method returns false.
        final boolean[] done = {false, false};
        UserApi.login(1, mobile, password, new ResponseCallback() {
            public void onResponseSuccess(JSONObject json) {
                done[1] = true;
            }

            public void onResponseError(int code, JSONObject json) {
            }

            public void onResponseFinished() {
                done[0] = true;
            }
        });
        TestSupport.idleUntil("password sign-in", TestSupport.flag(done));
        // Fails the test if the wait ended without the finished callback.
        assertTrue(done[0]);
        return done[1];
    }
}
