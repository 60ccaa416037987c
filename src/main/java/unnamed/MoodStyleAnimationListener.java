/*
 * When the animation ends, sets the mood view's border mask to the visibility given at
 * construction; start and repeat do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJMoodStyleView;

/**
 * End of the ring mask's fade: gives the mask the visibility asked for.
 */
public class MoodStyleAnimationListener implements Animation.AnimationListener {
    private final SSJMoodStyleView moodView;
    private final int visibility;

    public MoodStyleAnimationListener(SSJMoodStyleView moodView, int visibility) {
        this.moodView = moodView;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Applied only at the end, so the mask keeps its old visibility for the whole animation.
        SSJMoodStyleView.getBorderMask(moodView).setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
