/*
 * Tests the mood scan screen SSJMoodActivity under Robolectric: how a web page link reaches it,
 * and how the shutter and camera frames lead to a mood result page. It also covers the delayed
 * camera open racing a destroyed surface, a detection request with no callback, and the background
 * music toggle. The camera is reached by reflection through the activity's camera field and then
 * that object's own camera field. Frames are pushed in through the shadow camera's preview
 * callback, and a shadow YuvImage turns them into grey JPEGs, so the photo sent for detection
 * holds the test's pixels. Detection and page loading finish asynchronously, so most steps wait
 * with TestSupport.idleUntil.
 */
package net.tortador.lanatus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMoodActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.view.SSJMoodStyleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.MoodFoodRequest;

/** Issue 11 job 4: the mood scan. */
public class MoodScanTest extends AppTestCase {

    /** The camera the scan screen opened, once it has one. */
    private static Camera camera(SSJMoodActivity activity) {
        try {
            // Both private field names must match the classes, or the ReflectiveOperationException
            // is rethrown as IllegalStateException. A null inner camera is returned as is, and the
            // tests read it as not opened yet.
            Field controllerField = SSJMoodActivity.class.getDeclaredField("camera");
            controllerField.setAccessible(true);
            Object controller = controllerField.get(activity);
            Field cameraField = controller.getClass().getDeclaredField("camera");
            cameraField.setAccessible(true);
            return (Camera) cameraField.get(controller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles until a camera exists and its shadow reports the preview running, which the shutter
     * and frame steps need.
     */
    private static void awaitPreview(final SSJMoodActivity activity) {
        TestSupport.idleUntil("the camera preview", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Camera camera = camera(activity);
                return camera != null && shadowOf(camera).isPreviewing();
            }
        });
    }

    /**
     * Sends one event of the given action at (5,5); DOWN and UP are sent separately so the test
     * can check the screen between them.
     */
    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void aPageLinkStartsTheScan() {
        TestSupport.awaitUser();
        SSJWebViewActivity page = WebPageTest.open("http://app.example/topic.html");
        WebPageTest.follow(page, "ssj://lanatus?url=mood");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scan.getAction());
        assertEquals("lanatus://mood", scan.getDataString());
        // Resolving through the package manager also checks that an intent filter maps that URI to
        // the scan activity.
        ResolveInfo target = page.getPackageManager().resolveActivity(scan, 0);
        assertEquals(SSJMoodActivity.class.getName(), target.activityInfo.name);
    }

    /**
     * The phone's JPEG encoder for camera frames, which Robolectric lacks: the frame's luma plane
     * as a grey JPEG.
     */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            // Builds an RGB image of the crop rectangle from the Y plane alone. Each luma byte,
            // read unsigned, is copied into red, green and blue by multiplying by 0x10101: luma
            // 220 gives 0xDCDCDC. The byte index is the row (top+y) times the frame width plus
            // left+x.
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    image.setRGB(x, y, (real.getYuvData()[(rect.top + y) * real.getWidth() + rect.left + x] & 0xff) * 0x10101);
                }
            }
            // The quality argument is ignored; ImageIO.write returns false when no JPEG writer is
            // found.
            return ImageIO.write(image, "jpg", stream);
        }
    }

    /** Native graphics and the frame encoder, so that the photo holds the frame's pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowJpegYuvImage.class)
    public void aScannedFaceOpensItsMoodPage() throws Exception {
        TestSupport.awaitUser();
        final SSJMoodActivity activity = Robolectric.buildActivity(SSJMoodActivity.class).setup().get();
        // The preview must be running before the shutter is touched.
        awaitPreview(activity);

        View shutter = activity.findViewById(R.id.takePhotoBtn);
        View light = activity.findViewById(R.id.scanning_light);
        touch(shutter, MotionEvent.ACTION_DOWN);
        // Pressing the shutter starts the scanning light's animation, and releasing clears it.
        assertNotNull(light.getAnimation());
        touch(shutter, MotionEvent.ACTION_UP);
        assertNull(light.getAnimation());

        // the next preview frame is the photo: a flat NV21 frame holds no face, so the scan asks
        // for another
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds a full-size Y plane followed by interleaved chroma at a quarter
        // size, so width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is neutral, so the picture has no colour.
        Arrays.fill(frame, (byte) 128);
        // The whole Y plane at 220 makes a uniformly bright picture.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 220);
        // Delivers the frame through the preview callback, which the scan takes as its photo.
        shadowOf(camera).invokePreviewCallback(frame);
        final TextView toast = (TextView) activity.findViewById(R.id.toastView);
        TestSupport.idleUntil("the retry text", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The retry text is the shared SSJMoodStyleView.errorScanText, compared as a
                // string.
                return SSJMoodStyleView.errorScanText.equals(toast.getText().toString());
            }
        });

        // a bright frame with a darker band
        touch(shutter, MotionEvent.ACTION_DOWN);
        // The shutter is pressed again before the next frame, so that frame is taken as a new
        // photo.
        touch(shutter, MotionEvent.ACTION_UP);
        // Sets the first quarter of the luma bytes, the top rows, to 60 while the rest stays 220
        // and the chroma stays neutral.
        Arrays.fill(frame, 0, size.width * size.height / 4, (byte) 60);
        shadowOf(camera).invokePreviewCallback(frame);

        TestSupport.idleUntil("the mood page", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Peeking leaves the started intent in place, so the get below can still read it.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The result page is started for result with request code 1, in fullscreen, on
        // SSJWebViewActivity.
        assertEquals(1, page.requestCode);
        assertEquals(SSJWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertTrue(page.intent.getBooleanExtra("fullscreen", false));
        String url = page.intent.getStringExtra("url");
        // The url points at the backend's result page for this detection's uuid; the message shows
        // the url if the prefix does not match.
        assertTrue(url, url.startsWith(TestSupport.backend().baseUrl() + "mood/result?uuid="));
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes next() return the whole stream as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html, html.contains("smile"));

        // the page's back with scene 1 closes the scan too
        shadowOf(activity).receiveResult(page.intent, 1, null);
        assertTrue(activity.isFinishing());
    }

    /** Leaving the scan within the second the camera waits to open leaves it closed until the next resume. */
    @Test
    public void aSurfaceGoneBeforeTheDelayedOpenLeavesTheCameraClosed() {
        TestSupport.awaitUser();
        ActivityController<SSJMoodActivity> controller = Robolectric.buildActivity(SSJMoodActivity.class).setup();
        final SSJMoodActivity activity = controller.get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surfaceView);
        // Tells every registered surface callback that the surface is gone, as when the user
        // leaves right after the screen opens.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // Waits 3 seconds of wall time, longer than the one-second delay, with the assertion below
        // checked on every poll.
        final long end = System.currentTimeMillis() + 3000;
        TestSupport.idleUntil("the delayed open to pass", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Asserting inside the condition fails the test the moment a camera appears.
                assertNull(camera(activity));
                return System.currentTimeMillis() > end;
            }
        });

        // A pause and resume must open the camera again and start its preview.
        controller.pause().resume();
        awaitPreview(activity);
    }

    /** A detection that nobody waits for (no callback) and that Face++ refuses ends quietly. */
    @Test
    public void aRefusedDetectionWithoutACallbackEndsQuietly() {
        TestSupport.awaitUser();
        // Raw text stands in for the picture and the callback is null; the test passes if nothing
        // throws while the looper idles.
        MoodFoodRequest.detectSmile("not a picture".getBytes(), null);
        TestSupport.idleFor(2000);
    }

    @Test
    public void theMusicToggleStartsAndStopsTheScanSound() {
        TestSupport.awaitUser();
        // Every data source is reported as 1500 ms long with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records each player as it is created, so the test can reach the one the screen makes.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        ActivityController<SSJMoodActivity> controller = Robolectric.buildActivity(SSJMoodActivity.class).setup();
        // Exactly one player exists after setup, and it plays the scanning_background raw
        // resource.
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertEquals(R.raw.scanning_background, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());

        View toggle = controller.get().findViewById(R.id.btn_music);
        // Each click flips the sound: the first stops it, the second starts it again.
        toggle.performClick();
        assertFalse(player.isPlaying());
        toggle.performClick();
        assertTrue(player.isPlaying());

        // Tearing the screen down must release the player, which leaves its shadow in the END
        // state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
