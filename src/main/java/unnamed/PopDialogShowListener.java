/*
 * Animation listener bound to one SSJPopDialog that chains the two steps of its dismissal: when
 * the image's slide-out ends, it calls SSJPopDialog.hide.
 */
package unnamed;

import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJPopDialog;

/**
 * End of the image's slide-out: the dialog fades away.
 */
public class PopDialogShowListener implements Animation.AnimationListener {
    private final SSJPopDialog dialog;

    public PopDialogShowListener(SSJPopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Start and repeat do nothing, so the fade begins only after the slide-out has finished.
        SSJPopDialog.hide(dialog);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
