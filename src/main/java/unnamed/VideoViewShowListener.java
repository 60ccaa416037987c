/*
 * Animation listener bound to one SSJVideoView that acts only when the fade-in ends, setting both
 * the control bar and the play button to VISIBLE.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJVideoView;

/**
 * End of the fade-in: the control bar and the play button stay visible.
 */
public class VideoViewShowListener implements Animation.AnimationListener {
    private final SSJVideoView videoView;

    public VideoViewShowListener(SSJVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both views are set together, so the button and the bar never end up in different states
        // after a toggle; INVISIBLE from the hide step keeps their layout unchanged.
        SSJVideoView.getActionBar(videoView).setVisibility(View.VISIBLE);
        SSJVideoView.getStartPauseButton(videoView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
