/*
 * Checks that a screen built on SSJBaseActivity hears one send carrying several flags once for
 * each flag it registered, and not for a flag it left out. ProbeActivity registers in onCreate and
 * keeps only sends marked with the probe extra. The test sends through the shared SSJContext
 * instance and drains the main looper before reading what was recorded.
 */
package net.tortador.lanatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestCase {

    /** A bare screen that records the broadcasts it receives. */
    public static class ProbeActivity extends SSJBaseActivity {
        /**
         * Broadcast types in the order delivered, so a send matching two registered flags should
         * leave two entries here.
         */
        final List<Integer> received = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme comes before super.onCreate so the theme is in place before any view is
            // inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // Registers Flag1 and Flag2 as one bitmask and leaves Flag8 out, so the test can show
            // that unregistered flags are dropped.
            registerBroadcast(SSJEnum.BroadcastType.Flag1 | SSJEnum.BroadcastType.Flag2);
        }

        @Override
        protected void onReceiveBroadcast(int broadcastType, Bundle bundle) {
            // Only this test's sends: the app's own start-up sends Flag1 too.
            if (bundle != null && bundle.getBoolean("probe")) {
                received.add(broadcastType);
            }
        }

        @Override
        protected SSJBaseActivity getCurrentActivity() {
            return this;
        }
    }

    @Test
    public void aSendWithSeveralFlagsReachesTheScreenOncePerRegisteredFlag() {
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putBoolean("probe", true);
        SSJContext.getsShareInstance().sendBroadcast(
                SSJEnum.BroadcastType.Flag1 | SSJEnum.BroadcastType.Flag2 | SSJEnum.BroadcastType.Flag8, bundle);
        // Runs pending main-looper work so deliveries queued by sendBroadcast reach
        // onReceiveBroadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.received.contains(SSJEnum.BroadcastType.Flag1));
        assertTrue(activity.received.contains(SSJEnum.BroadcastType.Flag2));
        // Exactly two entries means Flag1 and Flag2 arrived once each and Flag8 not at all.
        assertEquals(2, activity.received.size());
    }
}
