/*
 * Starts the splash activity and checks that it registers a tourist user with a positive uid, then
 * finishes and starts the main screen. The second test checks that starting the main screen opens
 * no sign-in screen on its own.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWelcomeActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 5, job 1: the splash registers the tourist and opens the main screen. */
public class StartTest extends AppTestCase {

    @Test
    public void splashRegistersTheTouristAndOpensTheMainScreen() {
        final SSJWelcomeActivity splash = Robolectric.buildActivity(SSJWelcomeActivity.class).setup().get();

        SSJUser me = TestSupport.awaitUser();
        assertEquals(SSJEnum.UserIdentity.Tourist, me.getIdentity());
        // The uid must be above 0.
        assertTrue(me.uid > 0);

        TestSupport.idleUntil("the splash to close", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The next started activity is read only once the splash is finishing, after its
                // start of the main screen.
                return splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SSJMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noSignInScreenOpensByItselfAtStart() {
        TestSupport.startMain();
        // Run after startMain, so any sign-in start made during startup would already be recorded.
        TestSupport.assertNoSignInStarted();
    }
}
