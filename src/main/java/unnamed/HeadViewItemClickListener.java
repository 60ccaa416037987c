package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.tortador.lanatus.view.SSJHeadViewItem;

/**
 * A tap on a head tells the bar the head's index over all pages (eight heads a page).
 */
public class HeadViewItemClickListener implements AdapterView.OnItemClickListener {
    private final SSJHeadViewItem headViewItem;

    public HeadViewItemClickListener(SSJHeadViewItem headViewItem) {
        this.headViewItem = headViewItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        headViewItem.listener.onPageSelected(SSJHeadViewItem.getItemPageIndex(headViewItem) * 8 + position);
    }
}
