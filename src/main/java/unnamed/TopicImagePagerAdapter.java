/*
 * Supplies square image cells to the cover flow on a single's page. With more than one URL it
 * reports 100 times the real count, and getUrl folds each virtual position back with modulo, so
 * the flow appears to loop. Cells are recycled through an ImageHolder kept on the view's tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import net.tortador.lanatus.R;

public class TopicImagePagerAdapter extends FancyCoverFlowAdapter {
    private Context context;
    private String[] imageUrls;
    private LayoutInflater inflater;

    public TopicImagePagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (imageUrls == null) {
            return 0;
        }
        // 多张图片时放大数量以便循环滑动
        if (imageUrls.length > 1) {
            // For example, 4 URLs give 400 positions, one URL gives 1, and an empty array gives 0,
            // so no position reaches getUrl.
            return imageUrls.length * 100;
        } else {
            return imageUrls.length;
        }
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ImageHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_topic_thumb_image_page, parent, false);
            holder = new ImageHolder(view);
            view.setTag(holder);
        } else {
            holder = (ImageHolder) view.getTag();
        }

        // Each bind reloads the image for the folded index, so a recycled cell is repointed to its
        // new URL.
        DisplayUtils.displayImage(holder.imageView, getUrl(position), false);
        return view;
    }

    class ImageHolder {
        private LinearLayout layout;
        private ImageView imageView;

        public ImageHolder(View entrance) {
            bindViews(entrance);
        }

        private void bindViews(View entrance) {
            layout = (LinearLayout) entrance.findViewById(R.id.layout);
            imageView = (ImageView) entrance.findViewById(R.id.image_view);
            adjustSize();
        }

        /**
         * Sets the container and the image to the same side length, so each cell is square and
         * matches the cover height set by PageFlowHolder.
         */
        public void adjustSize() {
            int len = DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx(context, 90);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = len;
            params.width = len;
            layout.setLayoutParams(params);

            ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
            imageParams.width = len;
            imageParams.height = len;
            imageView.setLayoutParams(imageParams);
        }
    }

    public String getUrl(int position) {
        // Maps a virtual position to a real URL: position 205 with 4 URLs gives index 1.
        return imageUrls[position % imageUrls.length];
    }
}
