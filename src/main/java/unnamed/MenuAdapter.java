/*
 * Feeds parallel arrays of icons, titles and subtitles into rows of item_base_style. A mode
 * bitmask records which arrays are present (1 icon, 2 title, 4 subtitle), and the two filling
 * constructors set 3 or 6. getItem packs one position's fields into a map under fixed keys.
 * getView reads that map back to fill a cached view holder, so both must test the same bits.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJBadgeView;

public class MenuAdapter extends BaseAdapter {

    protected Context context;
    protected int[] icons;
    protected String[] titles;
    protected String[] subtitles;
    protected LayoutInflater inflater;
    protected int mode;  // 1: icon, 2: title, 4: subtitle

    /**
     * Leaves every field unset, including the titles, the inflater and the mode. They must be
     * assigned before getCount or getView runs.
     */
    public MenuAdapter() {
    }

    public MenuAdapter(Context context, int[] icons, String[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
        this.mode = 3;
        inflater = LayoutInflater.from(context);
    }

    public MenuAdapter(Context context, String[] titles, String[] subtitles) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.mode = 6;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone, so the icons or subtitles array must be at least
        // as long.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // A new map is built on every call, with keys only for the bits that are set; with mode 6
        // there is no "icon_key" entry.
        Map<String, Object> item = new HashMap<>();
        if ((mode & 1) == 1) {
            item.put("icon_key", icons[position]);
        }
        if ((mode & 2) == 2) {
            item.put("title_key", titles[position]);
        }
        if ((mode & 4) == 4) {
            item.put("subtitle_key", subtitles[position]);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_base_style, null);
        }
        MenuViewHolder holder;
        holder = (MenuViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new MenuViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_imageview);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_textview);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.item_subtitle);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.icon_arrow);
            holder.divideView = convertView.findViewById(R.id.divide);
            holder.longDivideView = convertView.findViewById(R.id.divide_long);
            convertView.setTag(holder);
        }

        Map<String, Object> item = (Map<String, Object>) getItem(position);
        // For mode 6, 6 & 1 = 0, so the icon is hidden; for mode 3 it is shown using the resource
        // from icons. Title and subtitle are written only when their bit is set, so otherwise the
        // view keeps its layout text.
        if ((mode & 1) == 1) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource((Integer) item.get("icon_key"));
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        if ((mode & 2) == 2) {
            holder.titleView.setText((String) item.get("title_key"));
        }
        if ((mode & 4) == 4) {
            holder.subtitleView.setText((String) item.get("subtitle_key"));
        }
        // Only the last row swaps the short divider for the long one. Both branches set both views
        // because rows are recycled.
        if (position == titles.length - 1) {
            holder.divideView.setVisibility(View.GONE);
            holder.longDivideView.setVisibility(View.VISIBLE);
        } else {
            holder.divideView.setVisibility(View.VISIBLE);
            holder.longDivideView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class MenuViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
        ImageView arrowView;
        View divideView;
        View longDivideView;

        LinearLayout imageLayout;

        SSJBadgeView badgeView;

        ImageView image0, image1, image2;
        ImageView arrowView1;

        public ImageView getImage0() {
            return image0;
        }

        public ImageView getImage1() {
            return image1;
        }

        public ImageView getImage2() {
            return image2;
        }

    }
}
