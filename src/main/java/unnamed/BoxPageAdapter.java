/*
 * Feeds a FancyCoverFlow carousel with product cards built from a list of SSJSingle items. Each
 * card shows a title, a price, a struck-through high price, a remotely loaded image and a buy
 * button. getCount inflates the item count so the carousel can scroll as if it never ends, and
 * getItemAt folds any position back onto the list with a modulo, so getCoverFlowItem and getItem
 * both map large positions to real items. Card views are recycled through a BoxViewHolder kept in
 * the view's tag.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJSingle;

public class BoxPageAdapter extends FancyCoverFlowAdapter {

    /**
     * Shared by all instances: a placeholder drawable stands in while loading, for an empty URL
     * and on failure, and decoded images are cached both in memory and on disk.
     */
    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo).showImageForEmptyUri(R.mipmap.bg_photo).showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Context
     */
    private Context context;

    /**
     * 布局！
     */
    private LayoutInflater inflater;

    /**
     * 图片加载。
     */
    private ImageLoader imageLoader;

    /**
     * 数据
     */
    private ArrayList<SSJSingle> items;

    /**
     * The list is held by reference, so later changes to it show up once the carousel is redrawn;
     * ImageLoader must already be configured before getInstance can load images.
     */
    public BoxPageAdapter(Context context, ArrayList<SSJSingle> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance();
    }
    @Override
    public View getCoverFlowItem(int position, View convertView, ViewGroup container) {
        BoxViewHolder holder;
        // A new view gets a holder stored in its tag; a recycled view reuses that holder, so the
        // id lookups run once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_first_box_page, container, false);
            holder = new BoxViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BoxViewHolder) convertView.getTag();
        }

        SSJSingle singleItem = this.getItemAt(position);

        holder.title.setText(singleItem.item_title);
        holder.price.setText(DisplayUtils.formatPrice(singleItem.item_price, 12));
        DisplayUtils.setStrikePrice(holder.highPrice, singleItem.item_high_price);

        // Every bind starts a new load into the same ImageView, so a recycled card is pointed at
        // the current item's image.
        imageLoader.displayImage(singleItem.getSingleImgUrl(), holder.image, imageOptions, new FadeInImageListener());
        // A new listener per bind captures this position's item and replaces the one left from the
        // view's earlier use.
        holder.buyButton.setOnClickListener(new BuyClickListener(singleItem));
        return convertView;
    }

    /**
     * Needs a non-empty list, because a size of zero makes the modulo throw. Example: with 3
     * items, position 7 gives 7 % 3 = 1, the second item.
     */
    public SSJSingle getItemAt(int position) {
        return this.items.get(position % this.items.size());
    }

    @Override
    public int getCount() {
        // Zero or one item is shown as is, with no wrap-around; two or more are repeated 10000
        // times, so 3 items give 30000 positions.
        return this.items.size() <= 1 ? this.items.size() : this.items.size() * 10000;
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw carousel position, so copies of one item at different positions get
        // different ids.
        return position;
    }

    class BuyClickListener implements View.OnClickListener {
        SSJSingle single;

        public  BuyClickListener(SSJSingle single) {
            this.single = single;
        }

        @Override
        public void onClick(View v) {
            // Opens the captured item through CollectHelper, passing the product_introduction
            // string resource and the adapter's context.
            CollectHelper.openSingle(this.single,
                    BoxPageAdapter.this.context.getResources().getString(R.string.product_introduction),
                    BoxPageAdapter.this.context);
        }
    }

    public class BoxViewHolder {
        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView highPrice;
        private Button buyButton;

        public BoxViewHolder(View view) {
            this.image = (ImageView)view.findViewById(R.id.box_image_view);
            this.title = (TextView)view.findViewById(R.id.title_text_view);
            this.price = (TextView)view.findViewById(R.id.price_text_view);
            this.highPrice = (TextView)view.findViewById(R.id.high_price_text_view);
            this.buyButton = (Button)view.findViewById(R.id.buy_button);
        }
    }
}
