package unnamed;

import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJPopDialog;

/**
 * Listener of the dialog image's drop-in. The dialog takes clicks from the start of the show
 * (SSJPopDialog.showWithAnimation), so the end of the drop-in needs nothing more.
 */
public class ShowAnimationListener implements Animation.AnimationListener {
    private final SSJPopDialog dialog;

    public ShowAnimationListener(SSJPopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
