/*
 * Animation listener bound to one SSJVideoView that acts only when the fade-out ends, setting both
 * the control bar and the play button to INVISIBLE.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJVideoView;

/**
 * End of the fade-out: the control bar and the play button stay hidden.
 */
public class VideoViewHideListener implements Animation.AnimationListener {
    private final SSJVideoView videoView;

    public VideoViewHideListener(SSJVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps both views in layout, so the video area does not shift when the controls
        // hide and later come back. The hidden controls also stop taking taps.
        SSJVideoView.getActionBar(videoView).setVisibility(View.INVISIBLE);
        SSJVideoView.getStartPauseButton(videoView).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
