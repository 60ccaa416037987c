package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJVideoView;

/**
 * A tap on the video's gesture layer shows or hides its control bar.
 */
public class VideoViewClickListener implements View.OnClickListener {
    private final SSJVideoView videoView;

    public VideoViewClickListener(SSJVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        SSJVideoView.triggerToggle(videoView);
    }
}
