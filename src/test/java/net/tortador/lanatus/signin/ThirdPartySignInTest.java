/*
 * Runs QQ and Weibo sign-in from SSJAuthActivity: the provider's auth activity is built from the
 * started intent and run until it closes, then the auth screen is paused and resumed to act on the
 * stored result. An unbound QQ identity binds a new mobile with a password, after which the same
 * identity signs in at once. An unbound Weibo identity binds a mobile that already has a password,
 * so no password row appears and the old password still works. The user_type asserted is 2 after
 * QQ and 3 after Weibo.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitFinishing;
import static net.tortador.lanatus.signin.Screens.type;
import static net.tortador.lanatus.signin.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.socials.qqapi.QQAuthActivity;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.CollectPrefs;

/** Issue 6 job 4: QQ and Weibo sign-in; an unbound account binds a mobile first. */
public class ThirdPartySignInTest extends AppTestCase {

    @Test
    public void qqUnboundBindsANewMobileThenSignsInDirectly() {
        TestSupport.awaitUser();
        ActivityController<SSJAuthActivity> auth = Robolectric.buildActivity(SSJAuthActivity.class).setup();
        // The same controller is kept so the bind step later runs on this screen.
        Activity qq = signInWith(auth, R.id.qq_login_button, QQAuthActivity.class);
        // -10006: the ids are kept for the bind screen
        assertFalse(CollectPrefs.getStringPref(qq, "third_uid", "").isEmpty());
        // Prefs are read through the finished QQ activity, which still serves as a context.
        assertEquals(2, CollectPrefs.getIntPref(qq, "user_type", 0));

        String mobile = Screens.bindNewMobile(auth, "qqsecret");
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals(mobile, TestSupport.me().mobile);
        assertTrue(Screens.passwordWorks(mobile, "qqsecret"));

        // the same QQ identity is bound now
        ActivityController<SSJAuthActivity> again = Robolectric.buildActivity(SSJAuthActivity.class).setup();
        signInWith(again, R.id.qq_login_button, QQAuthActivity.class);
        // The flag is set by the QQ step before the screen resumes; resuming then closes it with
        // no bind step.
        assertTrue(CollectPrefs.getBoolPref(again.get(), "third_signin_success", false));
        again.pause().resume();
        assertTrue(again.get().isFinishing());
        assertEquals(mobile, TestSupport.me().mobile);
        assertEquals(2, TestSupport.me().user_type);
    }

    @Test
    public void weiboUnboundBindsAnExistingMobileWithoutPassword() {
        String mobile = Screens.userWithPassword("wbsecret");
        ActivityController<SSJAuthActivity> auth = Robolectric.buildActivity(SSJAuthActivity.class).setup();
        signInWith(auth, R.id.weibo_login_button, WBAuthActivity.class);
        auth.pause().resume();
        View screen = Screens.shown(auth.get()).getView();
        type(screen, R.id.mobile_edit, mobile);
        screen.findViewById(R.id.validate_btn).performClick();
        // The before value is read as the call is made, right after the click, and the wait ends
        // once a different code is logged.
        Screens.awaitCaptcha(mobile, TestSupport.backend().lastCaptcha(mobile));
        type(screen, R.id.captcha_edit, TestSupport.backend().lastCaptcha(mobile));
        // Checked after the code arrives: an existing mobile gets no password row.
        assertEquals(View.GONE, screen.findViewById(R.id.new_password_layout).getVisibility());
        screen.findViewById(R.id.done_btn).performClick();
        awaitFinishing(auth.get());
        assertEquals(mobile, TestSupport.me().mobile);
        assertEquals(3, TestSupport.me().user_type);
        // The password set at sign-up still signs in after binding.
        assertTrue(Screens.passwordWorks(mobile, "wbsecret"));
    }

    /** Taps the button, runs the sign-in screen it opens until that closes. */
    private static Activity signInWith(ActivityController<SSJAuthActivity> auth, int button, Class<? extends Activity> type) {
        view(auth.get(), button).performClick();
        // Pops the next started intent, which must be the provider's auth activity.
        Intent intent = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The provider activity finishes itself once setup has run its sign-in.
        awaitFinishing(activity);
        return activity;
    }
}
