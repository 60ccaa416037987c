/*
 * Shows topics in a two-column grid followed by one extra trailing cell. getCount is therefore the
 * topic count plus one, and a null topic list still yields that single cell. Two view types keep
 * recycled topic views and trailing-cell views apart. Each holder keeps the adapter position it
 * was last given, and layoutItem derives the cell's size from the screen width and its horizontal
 * offset from whether that position is even or odd. The topic holder wires the collect count to a
 * TopicCollectListener, which toggles the collection and makes this adapter rebind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJTopic;

public class HotTopicGridAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because both holders cast it to read the screen width.
     * TopicCollectListener also reads it through the holder.
     */
    Context context;

    private final int viewTypeHot = 0;
    private final int viewTypeAll = 1;

    private LayoutInflater inflater;

    private ArrayList<SSJTopic> topics;

    public HotTopicGridAdapter(Context context, ArrayList<SSJTopic> topics) {

        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.topics = topics;
    }

    public SSJTopic getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public int getCount() {
        // With three topics the count is 4, and position 3 is the trailing cell.
        return topics == null ? 1 : topics.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing cell has no topic.
        return position == getCount() - 1 ? null : getTopic(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the last position gets viewTypeAll, so getTopic is never called for it.
        return position == getCount() - 1 ?
                viewTypeAll: viewTypeHot;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values that getItemViewType returns, so that each type only
        // receives recycled views of its own layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        int itemType = getItemViewType(position);
        if (itemType == viewTypeHot) {
            HotTopicHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_hot_topic, parent, false);
                // The holder is built with the current position, and layoutItem runs before the
                // first bind so the size and offset are already in place.
                holder = new HotTopicHolder(convertView, position);

                holder.layoutItem();
                convertView.setTag(holder);

            } else {
                holder = (HotTopicHolder)convertView.getTag();
                // A recycled cell may now sit in the other column, so its offset is redone.
                holder.position = position;
                holder.layoutItem();
            }

            holder.bind(getTopic(position));

        } else {
            // The trailing cell binds no data; only its size and column offset are set.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_all_topic, parent, false);

                AllTopicHolder holder = new AllTopicHolder(convertView, position);
                holder.layoutItem();

                convertView.setTag(holder);
            } else {
                AllTopicHolder holder = (AllTopicHolder)convertView.getTag();
                holder.position = position;
                holder.layoutItem();
            }

        }

        return convertView;
    }

    class HotTopicHolder {
        private RelativeLayout imageLayout;
        private ImageView image;
        private TextView titleText;
        private ImageView playIcon;
        private LinearLayout bottomLayout;
        private TextView visitText;
        private TextView collectText;

        /**
         * Adapter position last laid out. Only its parity is used, to pick the column offset.
         */
        private int position;

        public HotTopicHolder(View view, int position) {
            bindViews(view);
            this.position = position;
        }

        /**
         * Gives the click listener the enclosing adapter, so it can reach the context and call
         * notifyDataSetChanged.
         */
        HotTopicGridAdapter getAdapter() {
            return HotTopicGridAdapter.this;
        }

        private void bindViews(View view) {
            image = (ImageView)view.findViewById(R.id.image_view);
            titleText = (TextView)view.findViewById(R.id.title_text_view);
            visitText = (TextView)view.findViewById(R.id.visit_text_view);
            collectText = (TextView)view.findViewById(R.id.collect_text_view);
            bottomLayout = (LinearLayout)view.findViewById(R.id.bottom_layout);
            playIcon = (ImageView)view.findViewById(R.id.play_image_view);
            imageLayout = (RelativeLayout)view.findViewById(R.id.image_layout);

        }

        public void layoutItem() {

            ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
            // Half the screen width less 24 dp. Example: 1080 px at 3x density gives (1080 - 72) /
            // 2 = 504 px wide and 504 * 222 / 296 = 378 px tall, a fixed 296:222 ratio.
            layoutParams.width = (DisplayUtils.getScreenWidth((Activity)context) - DisplayUtils
                    .dpToPx(context, 24.0F)) / 2;
            layoutParams.height = layoutParams.width * 222 / 296;
            imageLayout.setLayoutParams(layoutParams);

            layoutParams = titleText.getLayoutParams();
            // The title width is copied from the image view's layout params, not from the image
            // layout sized just above.
            layoutParams.width = image.getLayoutParams().width;
            titleText.setLayoutParams(layoutParams);

            int left = 0;
            // Even positions get a 10 dp offset and odd ones 2 dp. The image, the bottom bar and
            // the title all share the same x.
            if (position % 2 == 0) {
                left = DisplayUtils.dpToPx(context, 10.0F);
            } else {
                left = DisplayUtils.dpToPx(context, 2.0F);
            }
            image.setX(left);
            bottomLayout.setX(left);
            titleText.setX(left);

        }

        public void bind(SSJTopic topic) {

            DisplayUtils.displayImage(image, topic.getTopicImgUrl(), false);
            titleText.setText(topic.topic_title);
            visitText.setText(topic.topic_view_pv + " 浏览");
            collectText.setText(topic.topic_collected_times + " 收藏");

            Drawable drawable =null;
            if (topic.isCollection()) {
                // The filled icon marks a topic that is already collected.
                drawable = context.getResources().getDrawable(R.mipmap.icon_collection_number_p);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.icon_collection_number);
            }
            // setCompoundDrawables draws the drawable within its own bounds, so the bounds are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectText.setCompoundDrawables(drawable, null, null, null);

            // A fresh listener on each bind ties the click to the topic now shown in this recycled
            // cell.
            collectText.setOnClickListener(new TopicCollectListener(HotTopicHolder.this, topic));

            // Both branches run, so a recycled cell does not keep the play icon of an earlier
            // video topic.
            if (topic.topic_type == SSJTopic.TOPIC_TYPE_VIDEO) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }

        }

    }

    class AllTopicHolder {
        private LinearLayout layout;

        private int position;

        public AllTopicHolder(View view, int position) {
            bindViews(view);
            this.position = position;
        }

        private void bindViews(View view) {
            layout = (LinearLayout)view.findViewById(R.id.layout);
        }

        public void layoutItem() {
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = (DisplayUtils.getScreenWidth((Activity)context) - DisplayUtils
                    .dpToPx(context, 24.0F)) / 2;
            layoutParams.height = layoutParams.width * 222 / 296;
            layout.setLayoutParams(layoutParams);

            if (position % 2 == 0) {
                layout.setX(DisplayUtils.dpToPx(context, 10.0F));
            } else {
                layout.setX(DisplayUtils.dpToPx(context, 2.0F));
            }
            // The trailing cell is also moved 8 dp down, which the topic cells are not.
            layout.setY(DisplayUtils.dpToPx(context, 8.0F));

        }

    }

}
