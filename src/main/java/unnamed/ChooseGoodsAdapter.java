/*
 * Shows a list of SSJSingle goods as images and marks one selected position with a visible mask
 * overlay. The selection is held only as an index that getView compares against each position
 * while binding. A null goods list yields zero rows, and recycled rows reuse the GoodsHolder kept
 * in their tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJSingle;

public class ChooseGoodsAdapter extends BaseAdapter {

    public class GoodsHolder {

        private RoundedImageView image;
        private ImageView maskImage;

        public GoodsHolder(View view) {
            initViews(view);
        }

        private void initViews(View view) {
            image = (RoundedImageView) view.findViewById(R.id.image_view);
            maskImage = (ImageView) view.findViewById(R.id.mask_image_view);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first item is masked until a caller changes it; no range check is made,
     * and a value that matches no position masks nothing.
     */
    private int selectedPosition = 0;
    private ArrayList<SSJSingle> goods;

    public ChooseGoodsAdapter(Context context, ArrayList<SSJSingle> goods) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.goods = goods;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public SSJSingle getGoods(int position) {
        return goods.get(position);
    }

    /**
     * Only stores the index; the mask moves once the caller triggers a redraw such as
     * notifyDataSetChanged, since only getView reads it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getGoods, which has no null check of its own, is not
        // reached through the list.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_goods, parent, false);
            holder = new GoodsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
        }

        SSJSingle goods = getGoods(position);
        DisplayUtils.displayImage(holder.image, goods.getSingleImgUrl(), false);

        // Both branches set the visibility, so a recycled row never keeps another position's mask;
        // INVISIBLE keeps the mask's space in the layout.
        if (position == selectedPosition) {
            holder.maskImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.maskImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
