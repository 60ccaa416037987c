/*
 * Checks that a tourist's collect on a topic starts the sign-in activity without collecting it,
 * passing a reason and a bitmap of the screen, and that backing out leaves the same tourist. The
 * started intent is caught by polling the category screen's started activities, then replayed into
 * a real SSJAuthActivity so its background can be checked.
 */
package net.tortador.lanatus.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJFirstCategoryActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.CollectHelper;

/** Issue 6 job 6: a gated action by a tourist opens the sign-in screen over a blurred screenshot. */
public class AuthGateTest extends AppTestCase {

    @Test
    public void aTouristsCollectOpensSignInAndClosingLeavesTheTourist() {
        SSJUser tourist = TestSupport.awaitUser();
        final SSJFirstCategoryActivity screen = Robolectric.buildActivity(SSJFirstCategoryActivity.class).setup().get();
        SSJTopic topic = new SSJTopic();
        topic.topic_id = 1;
        // Checked at once, before any looper turn: the tourist's collect leaves the topic
        // uncollected.
        CollectHelper.toggleTopicCollect(null, topic, screen);
        assertEquals(0, topic.is_my_collection);

        final Intent[] opened = {null};
        TestSupport.idleUntil("sign-in screen", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Each poll pops one started intent, so an intent for another activity is consumed
                // and skipped; the array keeps the match, since later pops return null.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && SSJAuthActivity.class.getName().equals(next.getComponent().getClassName())) {
                    opened[0] = next;
                }
                return opened[0] != null;
            }
        });
        // A missing reason extra would read as 0.
        assertEquals(SSJEnum.AuthScene.Primary, opened[0].getIntExtra("reason", 0));
        assertTrue(opened[0].getParcelableExtra("bg") instanceof Bitmap);

        // Built from the captured intent so the activity receives the same extras.
        ActivityController<SSJAuthActivity> auth = Robolectric.buildActivity(SSJAuthActivity.class, opened[0]).setup();
        // The bg extra ends up as a BitmapDrawable background on the bg view.
        assertTrue(auth.get().findViewById(R.id.bg).getBackground() instanceof BitmapDrawable);
        auth.get().onBackPressed();
        assertTrue(auth.get().isFinishing());
        // Drives the rest of the lifecycle so any teardown work has run before the user is
        // checked.
        auth.pause().stop().destroy();
        assertFalse(TestSupport.me().isAuthReal());
        // The same uid shows no other user was created or signed in.
        assertEquals(tourist.uid, TestSupport.me().uid);
    }
}
