/*
 * Backs an order list whose items are a mix of SSJOrder objects and ready-made views. Order items
 * are bound into a recycled row through OrderHolder. The first goods entry fills the title,
 * prices, count and image, and the order itself fills the total and delivery fee. The parsed state
 * picks the status text and the button's label, look and enabled flag. FrameLayout items are
 * returned as they are; any other item is taken as a View, and showing it asks the fragment to
 * load more. The pay button keeps its order in its tag, which OrderPayClickListener reads on
 * click.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJOrder;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.model.SSJSingle;

public class OrderAdapter extends BaseAdapter {

    /**
     * Shared by all rows. It shows a placeholder while loading, for empty URLs and on failure, and
     * caches images in memory and on disk.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.bg_photo)
            .showImageForEmptyUri(R.mipmap.bg_photo)
            .showImageOnFail(R.mipmap.bg_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    private LayoutInflater inflater = null;
    
    OrderListFragment fragment = null;

    /**
     * Each entry must be an SSJOrder, a FrameLayout or some other View, because getView casts on
     * that basis.
     */
    private List<Object> items = null;

    /**
     * Holds the holder of the order row bound most recently. getView reassigns it on every order
     * row.
     */
    private OrderHolder holder = null;
    private ImageLoader imageLoader;

    public OrderAdapter(OrderListFragment fragment, List<Object> items) {

        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.items = items;

        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        // items must not be null.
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

        View resultView = null;
        Object object = getItem(position);

        // The exact class is compared, so a subclass of SSJOrder would fall through to the view
        // branches.
        if(object.getClass() == SSJOrder.class) {
            // A recycled view with no tag is not an order row, so a fresh row is inflated. The new
            // row has no tag either, which leads to a holder being created below.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.order_list, null);

            }
            holder = (OrderHolder) convertView.getTag();
            
            if (holder == null) {
                holder = new OrderHolder();

                holder.bindViews(convertView);
                // There is one listener per holder. It learns which order to act on from the
                // button's tag, which is set on each bind.
                holder.payButton.setOnClickListener(new OrderPayClickListener(this));
                convertView.setTag(holder);
            }

            SSJOrder order = (SSJOrder) object;

            ArrayList<SSJOrderGoods> goodsList = order.goods;
            if (goodsList.size() > 0) {

                SSJOrderGoods orderGoods = goodsList.get(0);
                SSJSingle single = orderGoods.item;

                holder.titleText.setText(single.item_title);
                // Prices are in cents: 1999 shows as ￥19.99. Float formatting keeps one decimal
                // for whole amounts, so 1900 shows as ￥19.0.
                holder.promotionPriceText.setText("￥" + String.valueOf((float)orderGoods.price/100));
                imageLoader.displayImage(
                        single.getSingleImgUrl(), holder.itemIcon,
                        displayOptions, new FadeInImageListener());

                String count =  "x " + orderGoods.goods_count;
                holder.countText.setText(count);

                // The higher price is shown, struck through, only when it exceeds the selling
                // price. Otherwise it is cleared.
                if (single.item_high_price > single.item_price) {
                    holder.priceText.setText("￥" + String.valueOf(
                            (float)single.item_high_price/100));
                } else {
                    holder.priceText.setText("");
                }

            } else {
                // No goods: the recycled row's item details are cleared.
                holder.titleText.setText("");
                holder.promotionPriceText.setText("");
                imageLoader.displayImage(null, holder.itemIcon, displayOptions);
                holder.countText.setText("");
                holder.priceText.setText("");
            }
            // setFlags replaces all paint flags, which turns anti-aliasing off, so the next line
            // switches it back on.
            holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceText.getPaint().setAntiAlias(true);

            holder.totalMoneyText.setText("￥" + String.valueOf((float)(order.getTotalPrice())/100));
            // Example: 800 is shown as 8.0 inside the brackets, while zero or less shows the fixed
            // 0.00 text.
            if (order.delivery_money > 0) {
                holder.deliveryMoneyText.setText("( 含运费" + String.valueOf(
                        (float)(order.delivery_money)/100) + " )");
            } else {
                holder.deliveryMoneyText.setText("( 含运费0.00 )");
            }

            // The button is reset to its active look before the state check. Without this, a
            // recycled row would keep the greyed look set by the invalid branch.
            holder.payButton.setBackgroundResource(R.drawable.btn_bg_14);
            holder.payButton.setTextColor(convertView.getResources().getColor(R.color.white));

            boolean enabled = true;
            String buttonText = null;
            String state = null;

            // Waiting for payment, waiting for delivery and delivered each get a label and an
            // enabled button. Any other state is handled as invalid.
            int stateValue = SSJOrder.parseState(order.state);
            if (stateValue == SSJOrder.OrderState.WAIT_PAY) {

                state = convertView.getContext().getString(R.string.order_state_unpay);
                buttonText = "付款";
            } else if (stateValue == SSJOrder.OrderState.WAIT_DELIVERY) {

                state = convertView.getContext().getString(R.string.order_state_paid);
                buttonText = "订单详情";
            } else if (stateValue == SSJOrder.OrderState.DID_DELIVERY) {

                state = convertView.getContext().getString(R.string.order_state_shipped);
                buttonText = "查询物流";
            } else {

                state = convertView.getContext().getString(R.string.order_state_invalid);
                buttonText = "订单失效";

                holder.payButton.setBackgroundResource(R.drawable.btn_bg_material_light_14);
                holder.payButton.setTextColor(convertView.getResources().getColor(R.color.no_foucse_title_color));

                enabled = false;
            }

            holder.payButton.setEnabled(enabled);
            // The listener reads this tag, so it must be set on every bind to follow the row's
            // current order.
            holder.payButton.setTag(order);
            holder.payButton.setText(buttonText);
            holder.stateText.setText(state);

            resultView = convertView;

        } else if (object.getClass() == FrameLayout.class) {

            resultView = (FrameLayout)object;

        } else {
            // Each time this item is shown, the fragment is asked to load more.
            fragment.loadMore();
            resultView = (View)object;
        }

        return resultView;

    }

    static class OrderHolder {

        private RelativeLayout headerLayout;
        private TextView stateText;
        private ImageView itemIcon;
        private TextView titleText;
        private TextView subtitleText;
        private TextView promotionPriceText;
        private TextView priceText;
        private TextView countText;
        private RelativeLayout bottomLayout;
        private TextView totalMoneyText;
        private TextView deliveryMoneyText;
        private Button payButton;

        private void bindViews(View view) {

            headerLayout = (RelativeLayout)view.findViewById(R.id.order_cell_header);
            stateText = (TextView)view.findViewById(R.id.order_state);
            itemIcon = (ImageView)view.findViewById(R.id.order_item_icon);
            titleText = (TextView)view.findViewById(R.id.order_item_title);
            subtitleText = (TextView)view.findViewById(R.id.order_item_subtitle);
            promotionPriceText = (TextView)view.findViewById(R.id.order_item_tv_promotion_price);
            priceText = (TextView)view.findViewById(R.id.order_item_tv_price);
            countText = (TextView)view.findViewById(R.id.order_item_count);
            bottomLayout = (RelativeLayout)view.findViewById(R.id.order_cell_bottom);
            totalMoneyText = (TextView)view.findViewById(R.id.order_total_money);
            deliveryMoneyText = (TextView)view.findViewById(R.id.order_delivery_money);
            payButton = (Button)view.findViewById(R.id.order_pay_button);

        }

    }

}
