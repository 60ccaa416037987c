/*
 * Feeds a cover-flow widget with pages that show images from a URL array, loaded through
 * DisplayUtils.displayImage. With more than one URL, the count is 100 times the array length and
 * positions wrap with modulo, which gives a long repeating strip. A single URL gives one page and
 * a null array gives none. When an ImageSize with positive dimensions is supplied, ImageHolder
 * resizes the frame and image of each newly inflated page from it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import net.tortador.lanatus.R;

public class ImagePagerAdapter extends FancyCoverFlowAdapter {

    private Context context;
    private String[] urls;

    /**
     * The constructor replaces this value; a null size, or one without a positive width and
     * height, leaves each page at its layout's own sizes.
     */
    private ImageSize size = new ImageSize(0, 0);
    private LayoutInflater inflater;

    class ImageHolder {

        private LinearLayout layout;
        private ImageView image;

        public ImageHolder(View view) {
            initViews(view);
        }

        private void initViews(View view) {
            layout = (LinearLayout) view.findViewById(R.id.layout);
            image = (ImageView) view.findViewById(R.id.image_view);

            // Sizing happens once per inflated page, and only when both size values are positive;
            // otherwise the layout's own sizes stand. The frame is the width less 7 dp wide and
            // the height tall, and the image is both values less 14 dp. At density 2 with width 300,
            // that gives a 286 px frame, a 272 px wide image, 7 px side margins and a 16 px top
            // margin.
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                int padding = DisplayUtils.dpToPx(context, 7);
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.width = size.getWidth() - padding;
                layoutParams.height = size.getHeight();
                layout.setLayoutParams(layoutParams);

                int imagePadding = DisplayUtils.dpToPx(context, 14);
                int width = size.getWidth() - imagePadding;
                int height = size.getHeight() - imagePadding;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(imagePadding / 4, imagePadding * 3 / 5, imagePadding / 4, 0);
                image.setLayoutParams(params);
            }
        }
    }

    public ImagePagerAdapter(Context context, String[] urls, ImageSize size) {
        this.context = context;
        this.urls = urls;
        this.size = size;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feed_image_flow_page, parent, false);
            holder = new ImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // The tag holds the wrapped array index: with three URLs, position 301 gives index 1.
        holder.image.setTag(position % urls.length);
        DisplayUtils.displayImage(holder.image, getUrl(position), false);

        return convertView;
    }

    public String getUrl(int position) {
        // Positions wrap around the array: with three URLs, positions 0, 3 and 6 all give the
        // first URL.
        return urls[position % urls.length];
    }

    @Override
    public int getCount() {
        // More than one URL repeats the array 100 times, so three URLs give 300 positions; one URL
        // gives 1, and an empty or null array gives 0, so the list never asks getUrl for a
        // position.
        return urls == null ? 0 : urls.length > 1 ? urls.length * 100 : urls.length;
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
