/*
 * Opens SSJImagePagerActivity on three images, starting at the second one. Two are local PNGs
 * written to the cache directory and one is a remote image served by the test backend. The test
 * checks that the action bar title tracks the current page as position/count, and that each page
 * gets its image drawable once loading settles. It also checks that a single tap on an image
 * closes the screen. The tap helper idles the main looper long enough for a single tap to be told
 * apart from a double tap.
 */
package net.tortador.lanatus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJImagePagerActivity;
import net.tortador.lanatus.view.SSJTouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 11 job 3: the image pager. */
public class ImagePagerTest extends AppTestCase {

    /**
     * Writes a 60x40 PNG into the app cache under the given name and wraps its path in an
     * SSJImage, giving the pager a local file to load; a repeated name overwrites the earlier
     * file.
     */
    private static SSJImage photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SSJImage image = new SSJImage();
        image.file_path = file.getPath();
        return image;
    }

    @Test
    public void pagesShowTheirImagesAndNumberAndATapCloses() throws Exception {
        TestSupport.awaitUser();
        ArrayList<SSJImage> images = new ArrayList<SSJImage>();
        images.add(photo("first.png"));
        // like an item's images: a full image URL and no thumbnail
        SSJImage remote = new SSJImage();
        // A remote image with no local path: the pager has to fetch it from the test backend
        // before its page shows a drawable.
        remote.image_url = TestSupport.backend().baseUrl() + "img/pager.png?c=336699&w=80&h=60";
        images.add(remote);
        images.add(photo("third.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJImagePagerActivity.class);
        intent.putExtra("url_list", images);
        // pos is zero-based, so 1 opens the remote image and the title reads 2/3.
        intent.putExtra("pos", 1);
        final SSJImagePagerActivity activity = Robolectric.buildActivity(SSJImagePagerActivity.class, intent).setup().get();

        SSJActionBar bar = (SSJActionBar) activity.findViewById(R.id.ssj_action_bar);
        assertEquals("2/3", bar.getActionbarTitle());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // All three pages are children at once: starting in the middle, the pager keeps both
        // neighbours alongside the current page.
        assertEquals(3, pager.getChildCount());
        TestSupport.idleUntil("every page shows its image", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // Any page still without a drawable keeps the wait going, since the images
                    // load asynchronously.
                    if (image(pager.getChildAt(i)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });

        pager.setCurrentItem(2);
        // Switching pages updates the title to the new one-based position.
        assertEquals("3/3", bar.getActionbarTitle());

        // A single tap on a page's image ends the pager activity.
        tap(image(pager.getChildAt(0)));
        assertTrue(activity.isFinishing());
    }

    private static SSJTouchImageView image(View page) {
        // Each page is a layout holding its touch image view under R.id.image.
        return (SSJTouchImageView) ((ViewGroup) page).findViewById(R.id.image);
    }

    /**
     * Sends a DOWN and an UP 50 ms apart at (10,10), then idles 400 ms.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // a single tap is known once no second tap follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
