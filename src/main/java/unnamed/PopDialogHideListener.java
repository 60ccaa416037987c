/*
 * Animation listener bound to one SSJPopDialog, the last step of its dismissal. Only the end
 * callback acts.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJPopDialog;

/**
 * End of the dialog's fade: it leaves the screen.
 */
public class PopDialogHideListener implements Animation.AnimationListener {
    private final SSJPopDialog dialog;

    public PopDialogHideListener(SSJPopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the full-screen dialog gives up its layout space and no
        // longer takes touches.
        dialog.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
