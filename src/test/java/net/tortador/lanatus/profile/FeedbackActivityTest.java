/*
 * Checks the feedback screen. With content and a phone number, the commit button sends the
 * feedback, shows the success toast and closes the screen; an empty form gets only the
 * invalid-content toast and the screen stays open.
 */
package net.tortador.lanatus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJFeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 10 job 5: feedback goes to user/feedback; empty content is refused. */
public class FeedbackActivityTest extends AppTestCase {

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        TestSupport.signInNewUser();
        final SSJFeedbackActivity activity = Robolectric.buildActivity(SSJFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_et_content)).setText("希望多一些素食专题");
        ((EditText) activity.findViewById(R.id.feedback_et_phone)).setText("13900000000");
        activity.findViewById(R.id.feedback_btn_commit).performClick();

        TestSupport.idleUntil("the screen closes", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The screen closes only after the server replies, so the test waits for that
                // instead of asserting right after the click.
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.feedback_upload_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // Only waits for a user, since nothing needs to be sent.
        TestSupport.awaitUser();
        SSJFeedbackActivity activity = Robolectric.buildActivity(SSJFeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_btn_commit).performClick();

        assertEquals(activity.getString(R.string.feedback_content_invalid), ShadowToast.getTextOfLatestToast());
        // Exactly one toast: nothing else was reported after the refusal.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
