package unnamed;

import android.graphics.drawable.AnimationDrawable;

import net.tortador.lanatus.view.SSJCustomImageButton;

/**
 * Checks the button's one-shot animation every 300 ms; once it has stopped, the button shows the
 * still drawable of its selected state.
 */
public class AnimationFrameRunnable implements Runnable {
    private final SSJCustomImageButton button;
    private final AnimationDrawable animation;

    public AnimationFrameRunnable(SSJCustomImageButton button, AnimationDrawable animation) {
        this.button = button;
        this.animation = animation;
    }

    @Override
    public void run() {
        if (animation.isRunning()) {
            SSJCustomImageButton.runAnimation(button, animation);
        } else {
            SSJCustomImageButton.updateAnimDrawable(button, SSJCustomImageButton.isSelected(button));
        }
    }
}
