/*
 * Lists feed topics for SSJFeedTopicSelector, returning View entries as they are and binding
 * SSJFeedTopic entries to a title, a description and a colored tag. Rows after the first get their
 * tag tinted from a fixed cycle of five colors.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJFeedTopicSelector;
import net.tortador.lanatus.model.SSJFeedTopic;

public class TopicAdapter extends ArrayAdapter<Object> {

    private LayoutInflater inflater = null;
    /**
     * Static, so one list is shared by every TopicAdapter. Each constructor call appends the same
     * five colors in the same order, so the modulo in getView still steps through them in that
     * order.
     */
    private static ArrayList<Integer> colors = new ArrayList<Integer>();

    /**
     * Kept per adapter, like the inflater.
     */
    private SSJFeedTopicSelector activity = null;

    public TopicAdapter(SSJFeedTopicSelector activity, LayoutInflater inflater,
                        ArrayList<Object> topics) {
        super(activity, R.layout.item_feed_topic, topics);
        this.activity = activity;
        this.inflater = inflater;
        initColors();
    }

    private void initColors() {
        colors.add(Color.parseColor("#FBAF32"));
        colors.add(Color.parseColor("#87DC70"));
        colors.add(Color.parseColor("#52C6F0"));
        colors.add(Color.parseColor("#A198CA"));
        colors.add(Color.parseColor("#E166AA"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        Object object = getItem(position);
        if (object instanceof View) {
            result = (View) object;
        } else {
            // Anything that is not a View must be an SSJFeedTopic, or the cast throws.
            SSJFeedTopic topic = (SSJFeedTopic) object;

            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_feed_topic, null);
            }
            TopicViewHolder viewHolder = (TopicViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new TopicViewHolder();
                viewHolder.bindViews(convertView);
            }

            if (topic != null) {
                viewHolder.title.setText(topic.title);
                // A null description shows as an empty subtitle, which also clears text left over
                // on a recycled row.
                viewHolder.subtitle.setText(topic.description == null ? "" : topic.description);
            }

            // Position 0 gets no tint; from position 1 on, a row maps to color index position - 1.
            // For example, position 6 gives 5 % 5 = 0, the first color.
            if (position > 0) {
                int topicIndex = position - 1;
                try {
                    Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.feed_topic_tag);
                    // SRC mode replaces the drawable's pixels with the chosen color; any failure
                    // is logged, and the previous background stays.
                    drawable.setColorFilter(colors.get(topicIndex % colors.size()), PorterDuff.Mode.SRC);
                    viewHolder.colorTag.setBackground(drawable);
                } catch (Exception e) {
                    AppLogger.error(this, e.toString());
                }
            }

            result = convertView;
        }

        return result;
    }

    /**
     * Holds the id lookups: bindViews finds the color tag, title and subtitle views.
     */
    static class TopicViewHolder {
        public View colorTag;
        public TextView title;
        public TextView subtitle;

        public void bindViews(View itemView) {
            colorTag = itemView.findViewById(R.id.color_tag);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }
}
