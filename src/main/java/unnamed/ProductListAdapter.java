/*
 * Turns a list of mixed items into list rows for a two-column product grid. getView checks the
 * exact class of each item. A plain Object becomes an invisible spacer: a header the height of the
 * status bar at position 0, or a filler elsewhere. An item that is a View is returned as it is. An
 * ArrayList is one row whose first element fills the left cell and any later element the right
 * one. Each element may be an SSJGoods or an SSJSingle. The shared click listener tells rows and
 * cells apart by tags built from the row position and the cell index.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.view.SSJCustomImageButton;

public class ProductListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater inflater = null;
    private Context context = null;
    private ImageLoader imageLoader;
    /**
     * Built once for all instances: bg_photo is shown while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo)
            .showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    /**
     * Zero means not yet computed. It is filled on the first holder creation and then reused for
     * every row.
     */
    private int imageHeight = 0;              // 根据屏宽计算而得

    /**
     * When this equals SSJEnum.KindCode.Second, both like buttons are hidden in each row built
     * afterwards.
     */
    private int mode = SSJEnum.KindCode.First;
    /**
     * A negative value marks the filler height as not yet computed. It is cached after the first
     * filler row, so a later change in getCount() does not recompute it.
     */
    private int gapHeight = -1;

    private View.OnClickListener clickListener = null;
    public ProductListAdapter(Activity activity, List<Object> list, int listStyle, View.OnClickListener listener) {
        super(activity, R.layout.item_product, list);
        context = activity;
        inflater = activity.getLayoutInflater();
        imageLoader = ImageLoader.getInstance();
        mode = listStyle;
        clickListener = listener;
    }


    /**
     * Fails with a NullPointerException if an item is null, because getClass() is called on every
     * item before any other check.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        if(data.getClass() == Object.class){        // 占位
            if(position == 0){
                // The header is inflated fresh on each call and convertView is ignored. Only its
                // gap child is resized. The whole view is made invisible, so it only reserves
                // space above the grid.
                convertView = inflater.inflate(R.layout.view_like_header, null);
                View gap = convertView.findViewById(R.id.profile_view_gap);
                ViewGroup.LayoutParams params = gap.getLayoutParams();
                params.height = DisplayUtils.getStatusBarHeightCompat();
                gap.setLayoutParams(params);
                convertView.setVisibility(View.INVISIBLE);
            }else {
                convertView = new View(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                // fills the screen height left below the product rows
                if(gapHeight < 0) {
                    // Subtracts from the screen height a 44dp bar, 178dp for each product row
                    // (getCount() minus the two spacer items), the status bar and the action bar.
                    // For example, a 1920px screen at 3px per dp with 4 items, a 72px status bar
                    // and a 144px action bar gives 1920 - 132 - 2*534 - 72 - 144 = 504.
                    gapHeight = DisplayUtils.getScreenHeight((Activity) context)
                            - DisplayUtils.dpToPx(context, 44)
                            - (getCount()-2) * DisplayUtils.dpToPx(context, 178)
                            - DisplayUtils.getStatusBarHeight()
                            - (int) context.getResources().getDimension(R.dimen.actionbar_height);
                    // When the rows already fill the screen the result would be negative, so it is
                    // clamped to zero to collapse the filler.
                    if (gapHeight < 0) gapHeight = 0;
                }
                params.height = gapHeight;
                convertView.setLayoutParams(params);
                convertView.setVisibility(View.INVISIBLE);
            }
        }else if(data instanceof  View){
            // View items skip recycling entirely, and convertView is neither used nor modified.
            return (View)data;
        }else if (data.getClass() == ArrayList.class){
            // Spacer views never carry a holder tag, so a recycled spacer is replaced by a fresh
            // product layout instead of being reused.
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_product, null);
            }
            ProductViewHolder holder = (ProductViewHolder)convertView.getTag();
            // Every step inside this block runs once per inflated view. Listeners, strike-through
            // paint, like-button visibility and image heights therefore stick to recycled views
            // without being set again.
            if(null == holder){
                holder = new ProductViewHolder();
                // Two cells share the screen width minus 30dp. For example, 1080px at 3px per dp
                // gives (1080 - 90) / 2 = 495.
                if(imageHeight == 0) imageHeight = (DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx(context, 30)) / 2;

                holder.background = (LinearLayout)convertView.findViewById(R.id.background_view);
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.bg));
                holder.cellLayout = (RelativeLayout)convertView.findViewById(R.id.cell_layout);
                if(clickListener != null) {
                    holder.cellLayout.setOnClickListener(clickListener);
                }
                holder.image = (ImageView)convertView.findViewById(R.id.iv_bg);
                holder.likeButton = (SSJCustomImageButton)convertView.findViewById(R.id.single_btn_like);
                if(clickListener != null) {
                    holder.likeButton.setOnClickListener(clickListener);
                }
                holder.content = (TextView)convertView.findViewById(R.id.tv_content);
                holder.discount = (TextView)convertView.findViewById(R.id.tv_discount);
                holder.promotionPrice = (TextView)convertView.findViewById(R.id.tv_promotion_price);
                holder.price = (TextView)convertView.findViewById(R.id.tv_price);
                // The paint flags are replaced rather than OR-ed, so the original price is drawn
                // struck through.
                holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                holder.price.getPaint().setAntiAlias(true);

                holder.cellLayout2 = (RelativeLayout)convertView.findViewById(R.id.cell_layout_2);
                if(clickListener != null) {
                    holder.cellLayout2.setOnClickListener(clickListener);
                }
                holder.image2 = (ImageView)convertView.findViewById(R.id.iv_bg_2);
                holder.likeButton2 = (SSJCustomImageButton)convertView.findViewById(R.id.single_btn_like_2);
                if(clickListener != null) {
                    holder.likeButton2.setOnClickListener(clickListener);
                }
                holder.content2 = (TextView)convertView.findViewById(R.id.tv_content_2);
                holder.discount2 = (TextView)convertView.findViewById(R.id.tv_discount_2);
                holder.promotionPrice2 = (TextView)convertView.findViewById(R.id.tv_promotion_price_2);
                holder.price2 = (TextView)convertView.findViewById(R.id.tv_price_2);
                holder.price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price2.getPaint().setAntiAlias(true);

                if(mode == SSJEnum.KindCode.Second){
                    holder.likeButton.setVisibility(View.GONE);
                    holder.likeButton2.setVisibility(View.GONE);
                }else {
                    holder.likeButton.setVisibility(View.VISIBLE);
                    holder.likeButton2.setVisibility(View.VISIBLE);
                }

                ViewGroup.LayoutParams imageParam = holder.image.getLayoutParams();
                imageParam.height = imageHeight;
                holder.image.setLayoutParams(imageParam);

                imageParam = holder.image2.getLayoutParams();
                imageParam.height = imageHeight;
                holder.image2.setLayoutParams(imageParam);

                convertView.setTag(holder);
            }

            ArrayList list = (ArrayList)data;
            // INVISIBLE rather than GONE keeps the left cell at half width when a row holds only
            // one product.
            if(list.size() < 2){
                holder.cellLayout2.setVisibility(View.INVISIBLE);
            }else {
                holder.cellLayout2.setVisibility(View.VISIBLE);
            }

            // Index 0 binds the left cell. Every index above 0 binds the right cell, so with more
            // than two elements the last one wins.
            for(int i =0; i < list.size(); i ++){
                RelativeLayout cellLayout;
                cellLayout = holder.cellLayout;
                ImageView image = holder.image;
                SSJCustomImageButton likeButton = holder.likeButton;
                TextView content = holder.content, price = holder.price, promotionPrice = holder.promotionPrice, discount = holder.discount;

                if(i > 0) {
                    cellLayout = holder.cellLayout2;
                    image =  holder.image2;
                    likeButton = holder.likeButton2;
                    content = holder.content2;
                    price = holder.price2;
                    promotionPrice = holder.promotionPrice2;
                    discount = holder.discount2;
                }

                Object object = list.get(i);
                if(object.getClass() == SSJGoods.class){
                    SSJGoods goods = (SSJGoods)list.get(i);
                    // A zero promotion price is overwritten in the model object itself, so it then
                    // shows the full price with no discount.
                    if(goods.promotion_price == 0) {
                        goods.promotion_price = goods.price;
                    }
                    try {
                        imageLoader.displayImage(goods.pic_url, image, ProductListAdapter.displayOptions, new FadeInImageListener());
                    }catch (Exception ex){
                        // image loading failures are ignored
                    }
                    likeButton.setText(" " + goods.item_collected_times + " ");
                    // The tag encodes the row and cell as an offset from Code100k. For example,
                    // row 4, right cell gives Code100k + 41.
                    likeButton.setTag(SSJEnum.RequestCode.Code100k + position * 10 + i);
                    if (goods.is_my_collection == 0) {
                        likeButton.setSelected(false, false);
                    } else {
                        likeButton.setSelected(true, false);
                    }
                    // Same encoding on the cell, but offset from Code300k, so cell taps and like
                    // taps carry different tags.
                    cellLayout.setTag(SSJEnum.RequestCode.Code300k + position * 10 + i);

                    content.setText(goods.title);
                    // Prices are divided by 100 for display. For example, 1999 becomes "￥19.99".
                    promotionPrice.setText("￥"+(float)goods.promotion_price/100);
                    if(goods.price > goods.promotion_price) {
                        price.setVisibility(View.VISIBLE);
                        discount.setVisibility(View.VISIBLE);
                        price.setText("￥" + (float) goods.price / 100);
                        // The discount is the ratio times ten with one decimal. For example, 1500
                        // of 2000 gives "7.5折".
                        discount.setText(String.format("%.01f折", (float)goods.promotion_price / goods.price * 10));
                    }else {
                        price.setVisibility(View.GONE);
                        discount.setVisibility(View.GONE);
                    }
                }
                else {
                    // Anything that is not exactly SSJGoods is cast to SSJSingle.
                    SSJSingle item = (SSJSingle) list.get(i);
                    imageLoader.displayImage(item.getSingleImgUrl(), image, ProductListAdapter.displayOptions, new FadeInImageListener());
                    likeButton.setText(" "+item.item_collected_times+" ");
                    likeButton.setTag(SSJEnum.RequestCode.Code100k+position*10+i);
                    if(item.is_my_collection==0){
                        likeButton.setSelected(false, false);
                    }else{
                        likeButton.setSelected(true, false);
                    }
                    cellLayout.setTag(SSJEnum.RequestCode.Code300k + position * 10 + i);

                    content.setText(item.item_title);
                    promotionPrice.setText("￥"+(float)item.item_price/100);
                    // For SSJSingle, item_high_price plays the role of the original price, and
                    // item_price the role of the current price.
                    if(item.item_high_price > item.item_price) {
                        price.setVisibility(View.VISIBLE);
                        discount.setVisibility(View.VISIBLE);
                        price.setText("￥" + (float) item.item_high_price / 100);
                        discount.setText(String.format("%.01f折", item.item_price / item.item_high_price * 10.0F));
                    }else {
                        price.setVisibility(View.GONE);
                        discount.setVisibility(View.GONE);
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * Caches the views of one row: the first group is the left cell and the fields ending in 2 are
     * the right cell.
     */
    static class ProductViewHolder {
        public LinearLayout background;
        public RelativeLayout cellLayout;
        public ImageView image;
        public SSJCustomImageButton likeButton;
        public TextView content;
        public TextView price;
        public TextView promotionPrice;
        public TextView discount;


        public RelativeLayout cellLayout2;
        public ImageView image2;
        public SSJCustomImageButton likeButton2;
        public TextView content2;
        public TextView price2;
        public TextView promotionPrice2;
        public TextView discount2;
    }
}
