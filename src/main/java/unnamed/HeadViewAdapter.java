/*
 * Supplies the cells of one head-bar page from a list of maps that hold an image_id and a name.
 * Each cell's index across all pages is the page index times eight plus its position within the
 * page. That index picks the image source. It also decides whether the cell gets the selection
 * background, by comparing it with the bar's static selectIndex.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.view.SSJHeadViewBar;
import net.tortador.lanatus.view.SSJHeadViewItem;

/**
 * Heads of one page of the head bar. Index 0 over all pages is the user's own avatar; the others
 * show their image resource. The head chosen in the bar is marked.
 */
public class HeadViewAdapter extends BaseAdapter {
    /**
     * Supplies the page index and the image loader used by getView.
     */
    private final SSJHeadViewItem headViewItem;
    /**
     * One map per cell on this page; the list size is the cell count.
     */
    private final List<Map<String, Object>> items;

    public HeadViewAdapter(SSJHeadViewItem headViewItem, List<Map<String, Object>> items) {
        this.headViewItem = headViewItem;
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
        if (convertView == null) {
            // attachToRoot is false because the grid adds the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head_view, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.head_image);
        TextView nameView = (TextView) convertView.findViewById(R.id.head_name);
        Map<String, Object> item = items.get(position);
        // On page 2, position 3 gives 2 * 8 + 3 = 19. HeadViewItemClickListener uses the same
        // formula, so the tapped cell and the marked cell share one numbering.
        int index = SSJHeadViewItem.getItemPageIndex(headViewItem) * 8 + position;
        if (index == 0) {
            SSJHeadViewItem.getImageLoader(headViewItem).displayImage(
                    SSJContext.getsShareInstance().getMe().avatar, imageView, SSJHeadViewItem.getOptions());
        } else {
            // Every map except the one at global index 0 needs an Integer under image_id, or this
            // cast fails.
            imageView.setImageResource((Integer) item.get("image_id"));
        }
        nameView.setText((String) item.get("name"));
        // Passing 0 removes the background, which a recycled cell needs when it was marked before.
        convertView.setBackgroundResource(index == SSJHeadViewBar.selectIndex ? R.drawable.head_view_select_bg : 0);
        return convertView;
    }
}
