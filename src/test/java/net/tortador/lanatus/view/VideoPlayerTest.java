package net.tortador.lanatus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.SeekBar;

import java.time.Duration;

import net.tortador.lanatus.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.VideoPlayer;

/**
 * The player behind SSJVideoView: it opens a URL, plays it with progress once a second, and tells
 * when playback has finished.
 */
public class VideoPlayerTest extends AppTestCase {
    private static final String URL = "http://media.example/topic.mp4";

    @Test
    public void playsTheVideoReportingProgressUntilItFinishes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(4000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(1000);
        final int[] progress = {0, 0};
        final boolean[] finished = {false};
        VideoPlayer player = new VideoPlayer(new SurfaceView(activity), seekBar, new VideoPlayer.PlayerCallback() {
            public void onPlaybackFinished() {
                finished[0] = true;
            }

            public void onVideoSizeChanged(int width, int height) {
            }

            public void onProgressUpdate(int currentPosition, int totalDuration) {
                progress[0] = currentPosition;
                progress[1] = totalDuration;
            }
        });

        assertFalse(player.openVideo(""));
        assertTrue(player.openVideo(URL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(player.isPlaying());
        assertEquals(4000, progress[1]);
        assertTrue(progress[0] >= 1000);
        assertEquals(progress[0] * 1000 / 4000, seekBar.getProgress());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(finished[0]);
        assertFalse(player.isPlaying());
        player.releasePlayer();
        assertFalse(player.isVideoReady());
    }
}
