/*
 * Shared helpers for the profile tests. Answer turns a callback-style API call into a blocking one
 * by polling with TestSupport.idleUntil. idle and layout advance the main looper and size the
 * window, started drains started-activity intents until one matches, and pull fakes a drag
 * gesture.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.TestSupport;

import org.json.JSONObject;

import unnamed.ResponseCallback;

/** Small helpers of the profile tests. */
final class ProfileTests {
    private ProfileTests() {
    }

    /** A callback that keeps the answer of one API call (the error body on an error). */
    static final class Answer implements ResponseCallback {
        /**
         * Holds either the success answer or the error body, whichever arrived last.
         */
        private JSONObject json;
        private boolean done;

        public void onResponseSuccess(JSONObject json) {
            this.json = json;
        }

        public void onResponseError(int code, JSONObject body) {
            this.json = body;
        }

        public void onResponseFinished() {
            // await waits for this flag, not for a stored answer.
            done = true;
        }

        JSONObject await() {
            TestSupport.idleUntil("the answer", new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return done;
                }
            });
            // Fails when the call finished without JSON, as with an error that had no body.
            assertNotNull(json);
            return json;
        }
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void layout(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 measure, so the views get sizes even without a real window.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** True once the activity has started the given screen (the intents before it are dropped). */
    static BooleanSupplier started(final Activity activity, final Class<?> screen) {
        return new BooleanSupplier() {
            public boolean getAsBoolean() {
                Intent next;
                // Every intent read here is consumed, matching or not, so a later check sees only
                // later starts; an empty queue returns false.
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    // Intents without a component, such as implicit ones, are skipped.
                    if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Drags the view down by the distance, as a finger pulling to refresh. */
    static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Presses down 10 px below the top, at the middle of the view's width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, evenly down to 10 + distance; with a distance of 600 they
            // land at 70, 130 and so on up to 610.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + distance * i / 10f, 0));
        }
        // Lifts at the final position, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + distance, 0));
    }
}
