/*
 * Chains two loads into one view with the same listener. When a load finishes for a URI other than
 * image_url, this listener starts the image_url load with the activity's options. The second
 * completion then matches image_url and starts nothing more.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.view.SSJImagePagerActivity;
import net.tortador.lanatus.view.SSJTouchImageView;

/**
 * Loads a pager page: the thumbnail first, then the full image when it has its own URL; a failed
 * load shows bg_photo.
 */
public class ImagePagerLoadListener extends SimpleImageLoadingListener {

    final SSJImagePagerActivity.ImagePagerAdapter adapter;
    final SSJImage image;
    final SSJTouchImageView imageView;

    public ImagePagerLoadListener(SSJImagePagerActivity.ImagePagerAdapter adapter, SSJImage image, SSJTouchImageView imageView) {
        this.adapter = adapter;
        this.image = image;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The URI comparison ends the chain. A null image_url leaves the first image in place.
        if (image.image_url != null && !image.image_url.equals(imageUri)) {
            // The view's context must be the pager activity, because the image options are read
            // from it.
            SSJImagePagerActivity activity = (SSJImagePagerActivity) imageView.getContext();
            ImageLoader.getInstance().displayImage(image.image_url, imageView,
                    SSJImagePagerActivity.getImageOptions(activity), this);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The placeholder also replaces an already shown first image when the later image_url load
        // fails.
        imageView.setImageResource(R.mipmap.bg_photo);
    }
}
