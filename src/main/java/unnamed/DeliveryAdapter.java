/*
 * Lists delivery tracking entries: SSJDeliveryActivity.SSJExpress items become rows whose state
 * text is the entry's context and time, and any other item is returned directly as a View. The
 * first row is highlighted, with its vertical line cover shown and its text in the highlight
 * colour. Later rows hide the line and use the subtitle colour.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJDeliveryActivity;

public class DeliveryAdapter extends BaseAdapter {

    private static final String TAG = DeliveryAdapter.class.getName();

    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;
    /**
     * A single holder reference shared across calls; it is reassigned from the row's tag on every
     * bind, so it carries nothing from one call to the next.
     */
    private DeliveryHolder holder = null;
    private List<Object> items;

    static class DeliveryHolder {
        public View verticalLine;
        public TextView stateText;

        private void bind(View convertView) {
            verticalLine = convertView.findViewById(R.id.delivery_vertical_line_cover);
            stateText = (TextView) convertView.findViewById(R.id.delivery_state_text_view);
        }
    }

    public DeliveryAdapter(Context context, List<Object> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item.getClass() == SSJDeliveryActivity.SSJExpress.class) {
                SSJDeliveryActivity.SSJExpress express = (SSJDeliveryActivity.SSJExpress) item;

            // A recycled view without a tag is replaced by a fresh inflation, while a tagged one
            // is reused as it is.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.order_delivery_view, null);
            }
                holder = (DeliveryHolder) convertView.getTag();
                // A newly inflated row gets its holder built and stored here, so later reuses of
                // that row find it in the tag.
                if (holder == null) {
                    holder = new DeliveryHolder();
                    holder.bind(convertView);
                    convertView.setTag(holder);
                }

                // Only position 0 shows the line cover and the highlight colour; every later row
                // hides the line and uses the subtitle colour.
                holder.verticalLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                AppLogger.info(TAG, item.toString());
                holder.stateText.setText(express.context + "\n" + express.time);
                holder.stateText.setTextColor(convertView.getResources().getColor(position == 0 ? R.color.bar_yellow : R.color.subtitle_text_color));
        }
        else {
            // Any other item is cast to View and used as the row, so an item that is not a View
            // throws ClassCastException.
            convertView = (View) item;
        }

        return convertView;

    }
}
