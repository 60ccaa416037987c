/*
 * Checks the app's push handling. The registration id saved in preferences must match the one the
 * test backend holds for the user. A broadcast describing a tapped notification must start either
 * the web screen or the main screen, depending on whether its extra holds a URL. The click helper
 * builds the broadcast the push client sends, delivers it to the app's own package, runs the main
 * looper and returns the first activity started.
 */
package net.tortador.lanatus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.CollectPrefs;

/** Issue 11 job 5: push registration and notification clicks. */
public class PushTest extends AppTestCase {

    @Test
    public void theRegistrationIdIsStoredAndBound() throws Exception {
        final SSJUser me = TestSupport.awaitUser();
        final Application app = RuntimeEnvironment.getApplication();
        // Registration runs asynchronously, so the check repeats until the stored id exists and
        // equals the backend's record for this uid; a missing pref returns null and keeps the wait
        // going.
        TestSupport.idleUntil("the push id bound on the server", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                String regId = CollectPrefs.getStringPref(app, "xiaomi_regid", null);
                return regId != null && regId.equals(TestSupport.backend().pushIdOf(me.uid));
            }
        });
    }

    @Test
    public void aClickWithAUrlOpensTheWebScreen() {
        TestSupport.awaitUser();
        Bundle extra = new Bundle();
        // Extra key w carries the page URL, which must reappear as the started activity's url
        // extra.
        extra.putString("w", "http://app.example/news.html");
        Intent opened = click(extra);
        assertEquals(SSJWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://app.example/news.html", opened.getStringExtra("url"));
        // The start comes from a broadcast rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aClickWithoutAUrlOpensTheMainScreen() {
        TestSupport.awaitUser();
        // An empty extra bundle, with no URL, opens the main screen.
        Intent opened = click(new Bundle());
        assertEquals(SSJMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** What the push client broadcasts when the user taps a notification. */
    private static Intent click(Bundle extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(app.getPackageName());
        intent.putExtra("kind", "clicked");
        intent.putExtra("content", "news");
        intent.putExtra("extra", extra);
        // Clears earlier starts, so the returned intent is the one caused by this broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(intent);
        // Idling runs the receiver, which is dispatched on the main looper; without it no activity
        // would have been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
