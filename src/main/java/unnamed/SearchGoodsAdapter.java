/*
 * Shows search results as list rows. SSJGoods items are built and bound through GoodsViewHolder.
 * Items that are Views are returned as they are. The adapter is itself the click listener of every
 * row's button and touch area. Each of these carries its row position as a tag. onClick reads the
 * tag back and sends a button tap to onActionBtnClicked and any other tap to onItemClicked.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJSearchTaeActivity;
import net.tortador.lanatus.model.SSJGoods;

public class SearchGoodsAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private OnItemActionListener listener;

    /**
     * Shared by all instances and taken when the class is first loaded.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo)
            .showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * The inflater is supplied by the caller rather than taken from the activity.
     */
    public SearchGoodsAdapter(SSJSearchTaeActivity activity, LayoutInflater inflater, ArrayList<Object> objects){
        super(activity, R.layout.item_tae_goods, objects);
        this.context = activity;
        this.inflater = inflater;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item.getClass() == SSJGoods.class) {
            // View items never carry a holder tag, so they are not reused as goods rows.
            if (convertView == null || convertView.getTag() == null) {
                convertView = GoodsViewHolder.create(position, inflater);
            }
            GoodsViewHolder viewHolder = (GoodsViewHolder) convertView.getTag();
            viewHolder.bind((SSJGoods) item);

            // Tags are reset on every bind, so a recycled row reports its current position, not
            // the one it was created for.
            viewHolder.actionButton.setTag(position);
            viewHolder.actionButton.setOnClickListener(this);

            viewHolder.touchView.setTag(position);
            viewHolder.touchView.setOnClickListener(this);
        }else if(item instanceof  View){
            return (View)item;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // Assumes every view routed here was tagged with an Integer position in getView.
            int position = (Integer)v.getTag();
            if(v instanceof Button){
                listener.onActionBtnClicked(this, position);
            }else {
                listener.onItemClicked(this, position);
            }
        }
    }

    /**
     * Both callbacks receive the adapter and the row position, so the receiver can call getItem to
     * find the goods.
     */
    public interface OnItemActionListener{
        void onItemClicked(SearchGoodsAdapter adapter, int position);
        void onActionBtnClicked(SearchGoodsAdapter adapter, int position);
    }

    public static class GoodsViewHolder{
        public ImageView image;
        public TextView title;
        public TextView volume;
        public TextView priceFlag;
        public TextView price;
        public TextView highPrice;
        public View touchView;
        public Button actionButton;

        /**
         * Inflates a row, stores a new holder as its tag and returns the root, so getView can read
         * the holder back with getTag.
         */
        public static View create(int position, LayoutInflater inflater){
            View root = inflater.inflate(R.layout.item_tae_goods, null);
            GoodsViewHolder viewHolder = new GoodsViewHolder();
            viewHolder.bindViews(root);
            root.setTag(viewHolder);
            return root;
        }

        private void bindViews(View root){
            image = (ImageView)root.findViewById(R.id.goods_image);
            title = (TextView)root.findViewById(R.id.goods_title);
            volume = (TextView)root.findViewById(R.id.goods_volume);
            priceFlag = (TextView)root.findViewById(R.id.price_flag);
            price = (TextView)root.findViewById(R.id.goods_price);
            highPrice = (TextView)root.findViewById(R.id.goods_high_price);
            touchView = root.findViewById(R.id.touch_view);
            actionButton = (Button)root.findViewById(R.id.action_btn);
        }

        public void bind(SSJGoods goods){
            imageLoader.displayImage(goods.getPicUrl(), image, displayOptions);
            title.setText(goods.title);

            // Zero or negative sales clear the text, so a recycled row does not keep an old value.
            if(goods.volume > 0) {
                volume.setText("月销 " + goods.volume + "笔");
            }else {
                volume.setText("");
            }

            // Like the grid adapter, this writes the full price into the model when the promotion
            // price is zero.
            if (goods.promotion_price == 0) {
                goods.promotion_price = goods.price;
            }
            // Shown in yuan without a currency sign. For example, 2590 becomes "25.9".
            price.setText("" + (float) goods.promotion_price / 100.0);


            // The original price is struck through only when it is above the current price.
            // Otherwise it is cleared.
            if(goods.price > goods.promotion_price) {
                highPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                highPrice.getPaint().setAntiAlias(true);
                highPrice.setText("");
                highPrice.setText("￥" + (float) goods.price / 100);
            }else {
                highPrice.setText("");
            }

        }
    }
}
