/*
 * Holds one MediaPlayer at a time and ties it to a SurfaceView, a SeekBar and a PlayerCallback.
 * openVideo releases any old player, sets the listeners and the data source, and prepares
 * asynchronously. onPrepared marks the player ready and starts playback, which posts a progress
 * task on the main looper; that task posts itself again each second while playing. Pause,
 * completion and release remove the task. The surface callbacks attach or detach the display as
 * the surface comes and goes.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * Plays a video URL on a SurfaceView with a MediaPlayer. Opening prepares asynchronously and
 * starts once prepared; while playing, the seek bar and the callback get the position about
 * once a second, on the UI thread.
 */
public class VideoPlayer implements SurfaceHolder.Callback {
    public MediaPlayer mediaPlayer;
    private final SurfaceView surfaceView;
    private final SeekBar seekBar;
    private final PlayerCallback callback;
    /**
     * Bound to the main looper, so the progress task and its view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only in onPrepared and cleared only in releasePlayer. startPlayback, isPlaying and the
     * progress task check it, so they never call into a player that is still preparing.
     */
    private boolean prepared = false;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops itself by not posting again once playback is paused, finished or
            // released.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // The product is computed as a long because it can pass the int range:
                    // position 3,600,000 ms with max 1000 gives 3.6e9. Over a 7,200,000 ms
                    // duration, the bar shows 500. A zero or unknown duration skips the bar but is
                    // still reported to the callback.
                    seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
                }
                callback.onProgressUpdate(position, duration);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface PlayerCallback {
        void onPlaybackFinished();

        void onVideoSizeChanged(int width, int height);

        void onProgressUpdate(int currentPosition, int totalDuration);
    }

    public VideoPlayer(SurfaceView surfaceView, SeekBar seekBar, PlayerCallback callback) {
        this.surfaceView = surfaceView;
        this.seekBar = seekBar;
        this.callback = callback;
        // Registers for surface events at construction, so a player opened before the surface
        // exists gets its display in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    /** True once a video has been opened (it may still be preparing). */
    public boolean isVideoReady() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Starts preparing the URL; playback starts when it is ready. False when the URL is empty or
     * the player cannot take it.
     */
    public boolean openVideo(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // Releasing first cancels the old progress task and means only one MediaPlayer is held at
        // a time.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        // Assigned before setup, so the failure path below can clear it again.
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts by itself as soon as preparation ends.
                    prepared = true;
                    startPlayback();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion stops the progress ticks and resets the bar to 0. prepared stays
                    // true, so a later startPlayback plays again.
                    handler.removeCallbacks(progressTask);
                    seekBar.setProgress(0);
                    callback.onPlaybackFinished();
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Zero sizes are dropped, so the callback only ever sees a positive width and
                    // height.
                    if (width > 0 && height > 0) {
                        callback.onVideoSizeChanged(width, height);
                    }
                }
            });
            player.setDataSource(url);
            SurfaceHolder holder = surfaceView.getHolder();
            // The surface may not exist or be valid yet; if so, surfaceCreated attaches it later.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure, such as a data source the player rejects, releases the new player
            // and leaves none held, so isVideoReady returns false.
            AppLogger.error(this, e.toString());
            player.release();
            mediaPlayer = null;
            return false;
        }
        return true;
    }

    public void startPlayback() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            // Removing before posting keeps a single progress loop even when startPlayback is
            // called repeatedly.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pausePlayback() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset after the release, so a later open waits for its own onPrepared.
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface to a player opened earlier, including one opened while no
        // surface existed.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Only the display is detached when the surface goes; playback is not paused here.
            mediaPlayer.setDisplay(null);
        }
    }
}
