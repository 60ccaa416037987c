/*
 * Fades an image in over 300 ms the first time its URI finishes loading with a bitmap; later loads
 * of the same URI skip the animation.
 */
package unnamed;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends SimpleImageLoadingListener {
    /**
     * Static and synchronized, so every listener instance shares one record of URIs already shown.
     */
    private static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (loadedImage != null) {
            // The view must be an ImageView or the cast throws.
            ImageView imageView = (ImageView) view;
            boolean isFirstDisplay = !loadedUrls.contains(imageUri);
            if (isFirstDisplay) {
            	FadeInBitmapDisplayer.animate(imageView, 300);
                loadedUrls.add(imageUri);
            }
        }
    }
}
