package net.tortador.lanatus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWelcomeActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ResponseCallback;
import unnamed.UserApi;

/**
 * Shared by the tests: the backend replacement (started once per Robolectric sandbox, the app
 * pointed at it by lanatus.api.base), waiting on the main looper, a fresh signed-in user, and
 * resetting the app's singletons that would otherwise outlive one test's application.
 */
public final class TestSupport {
    private static BackendServer backend;
    private static int mobiles = 0;

    /** Static fields that hold one application's state: "class#field". */
    private static final String[] SINGLETONS = {
            "net.tortador.lanatus.core.SSJContext#sShareInstance",
            "net.tortador.lanatus.core.SSJContext#context",
            "unnamed.AddressManager#instance",
            "unnamed.TaobaoSdkManager#instance",
            "unnamed.WeChatShare#instance",
            "unnamed.SlideManager#instance",
            "android.support.v4.content.LocalBroadcastManager#mInstance",
            "net.tortador.lanatus.activity.SSJBaseActivity#currentActivity",
    };

    private TestSupport() {
    }

    /** A sandbox of another graphics mode has its own backend, so the app is pointed at this one each time. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("lanatus.api.base", backend.baseUrl());
        return backend;
    }

    /**
     * Runs the main looper's tasks one at a time, moving its clock on 2 ms a step, until the
     * condition holds; fails after 15 s. One task at a time, so a view that re-posts itself at once
     * (a scrolling frame) cannot hold the loop.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        }
    }

    /** Runs the main looper for the wall time, so that the requests in flight are answered. */
    public static void idleFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        idleUntil("the requests in flight", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Runs the launcher's splash until it opens the main screen (the tourist registered), then starts that. */
    public static ActivityController<SSJMainActivity> startMain() {
        final SSJWelcomeActivity splash = Robolectric.buildActivity(SSJWelcomeActivity.class).setup().get();
        awaitUser();
        idleUntil("the splash to open the main screen", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return splash.isFinishing();
            }
        });
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(SSJMainActivity.class, intent).setup();
    }

    /** After a second of the main looper, fails if anything started the sign-in screen. */
    public static void assertNoSignInStarted() {
        idleFor(1000);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), SSJAuthActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    public static SSJUser me() {
        SSJContext context = SSJContext.getsShareInstance();
        return context == null ? null : context.getMe();
    }

    /** Waits until the start-up flow has given the app a user with a session. */
    public static SSJUser awaitUser() {
        idleUntil("a user with a session", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return me() != null && me().session != null;
            }
        });
        return me();
    }

    public static synchronized String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000L);
    }

    /** Signs a new mobile in by SMS code (captcha type 4, sign_in type 5) as the register screen does. */
    public static SSJUser signInNewUser() {
        awaitUser();
        final String mobile = newMobile();
        final boolean[] done = {false};
        UserApi.getMobileCaptcha(mobile, 4, finished(done));
        idleUntil("captcha", flag(done));
        done[0] = false;
        UserApi.login(5, mobile, backend().lastCaptcha(mobile), new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                SSJContext.getsShareInstance().setMeFromJson(json.optJSONObject("data"));
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
            }

            @Override
            public void onResponseFinished() {
                done[0] = true;
            }
        });
        idleUntil("sign-in", flag(done));
        assertTrue("signed in", me().isAuthReal());
        return me();
    }

    /** A callback that only records that the request finished. */
    public static ResponseCallback finished(final boolean[] done) {
        return new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
            }

            @Override
            public void onResponseFinished() {
                done[0] = true;
            }
        };
    }

    public static BooleanSupplier flag(final boolean[] done) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return done[0];
            }
        };
    }

    /**
     * Clears the singletons so that the next test's application starts the app afresh. The answers
     * still in flight land first, while this test's screens can take them. The image loader stays
     * set up, as the screens of earlier tests may still draw.
     */
    public static void resetApp() {
        idleFor(200);
        for (String entry : SINGLETONS) {
            String[] parts = entry.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(entry, e);
            }
        }
    }
}
