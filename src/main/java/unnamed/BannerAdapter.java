/*
 * Builds one image view per slide topic for a looping banner pager. Each picture loads
 * asynchronously, and taps go through BannerClickListener.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJSlideTopic;

public class BannerAdapter extends ViewListPagerAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These options are shared by every banner: the same placeholder shows while loading, for an
     * empty URL and on failure, and images are cached in memory and on disk.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo)
            .showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public BannerAdapter(Context context, final List<SSJSlideTopic> topics) {
        // Wrap the list with copies of the last and first topics for looping
        if (topics.size() > 0) {
            SSJSlideTopic first = topics.get(0).clone();
            SSJSlideTopic last = topics.get(topics.size() - 1).clone();
            topics.add(first);
            topics.add(0, last);
        }

        // The inherited list is null after the no-argument superclass constructor, so it is
        // created here.
        if (views == null) {
            views = new ArrayList<>();
        } else {
            views.clear();
        }
        for (SSJSlideTopic topic : topics) {
            // A null context ends the loop and leaves the pager without views.
            if (context == null) break;
            ImageView imageView = new ImageView(context);
            imageView.setOnClickListener(new BannerClickListener(this, context, topic));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(topic.img_url, imageView, options, new FadeInImageListener());
            views.add(imageView);
        }
    }
}
