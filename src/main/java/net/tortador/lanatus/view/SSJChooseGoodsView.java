/*
 * Shows a horizontal strip of goods with a detail panel for one of them. onFinishInflate inflates
 * R.layout.view_choose_goods into this layout. It wires the buy button, the detail panel and the
 * list to click handlers built with this view, then hides the view until addGoods brings at least
 * one item. Changes to the goods list must be followed by notifyDataSetChanged on the adapter.
 * Static getters expose the list, adapter and listeners to code outside the class.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJSingle;

import unnamed.ChooseGoodsAdapter;
import unnamed.DisplayUtils;
import unnamed.GoodsConfirmClickListener;
import unnamed.GoodsItemClickListener;
import unnamed.GoodsSecondaryClickListener;

public class SSJChooseGoodsView extends LinearLayout {

    private TextView titleText;
    private ImageView detailImage;
    private TextView detailTitleText;
    private TextView detailInfoText;
    private TextView priceText;
    private TextView highPriceText;
    private Button buyButton;
    private HorizontalListView listView;
    private ArrayList<SSJSingle> goods;
    private ChooseGoodsAdapter goodsAdapter;
    private BuyButtonClickListener buyButtonClickListener;
    private DetailViewClickListener detailViewClickListener;
    private LinearLayout detailLayout;

    public SSJChooseGoodsView(Context context) {
        this(context, null);
    }

    public SSJChooseGoodsView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SSJChooseGoodsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public static BuyButtonClickListener getBuyButtonClickListener(SSJChooseGoodsView view) {
        return view.buyButtonClickListener;
    }

    private void initViews() {
        this.listView = (HorizontalListView) this.findViewById(R.id.list_view);
        this.titleText = (TextView) this.findViewById(R.id.title_text_view);
        this.detailImage = (ImageView) this.findViewById(R.id.detail_image_view);
        this.detailTitleText = (TextView) this.findViewById(R.id.detail_title_text_view);
        this.detailInfoText = (TextView) this.findViewById(R.id.detail_info_text_view);
        this.priceText = (TextView) this.findViewById(R.id.price_text_view);
        this.highPriceText = (TextView) this.findViewById(R.id.hight_price_text_view);
        this.buyButton = (Button) this.findViewById(R.id.buy_button);
        this.buyButton.setOnClickListener(new GoodsConfirmClickListener(this));
        this.detailLayout = (LinearLayout) this.findViewById(R.id.detail_layout);
        this.detailLayout.setOnClickListener(new GoodsSecondaryClickListener(this));
        // The list is created before the adapter that receives it.
        this.goods = new ArrayList<>();
        this.goodsAdapter = new ChooseGoodsAdapter(this.getContext(), this.goods);
        this.listView.setAdapter(this.goodsAdapter);
        this.listView.setOnItemClickListener(new GoodsItemClickListener(this));
    }

    public static ChooseGoodsAdapter getGoodsAdapter(SSJChooseGoodsView view) {
        return view.goodsAdapter;
    }

    public static ArrayList getGoods(SSJChooseGoodsView view) {
        return view.goods;
    }

    public static DetailViewClickListener getDetailViewClickListener(SSJChooseGoodsView view) {
        return view.detailViewClickListener;
    }

    /**
     * Turns each closing paragraph tag into a newline, deletes every other tag, then drops &nbsp
     * with or without its semicolon. Example: "<p>A&nbsp;B</p>" becomes "AB\n". A null argument
     * throws NullPointerException.
     */
    public String stripHtml(String html) {
        return html.replace("</p>", "\n").replaceAll("<([^>]*)>", "").replaceAll("&nbsp;?", "");
    }

    /**
     * Appends rather than replaces, and a null argument is ignored. The view is hidden only while
     * the whole list is empty, and the detail panel shows the list's first item, not the new ones.
     */
    public void addGoods(ArrayList<SSJSingle> singles) {
        if (singles != null) {
            this.goods.addAll(singles);
            this.goodsAdapter.notifyDataSetChanged();
            if (this.goods.size() == 0) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
                this.showGoods(this.goods.get(0));
            }
        }
    }

    /**
     * Fills the detail panel; the item title serves as both the header and the detail title.
     */
    public void showGoods(SSJSingle single) {
        this.titleText.setText(single.item_title);
        DisplayUtils.displayImage(this.detailImage, single.getSingleImgUrl(), false);
        this.detailTitleText.setText(single.item_title);
        this.detailInfoText.setText(this.stripHtml(single.item_sub_detail));
        // The price is treated as hundredths. 1999 shows as "¥ 19.99", and 1000 as "¥ 10.0"
        // because float formatting keeps one decimal.
        this.priceText.setText("¥ " + single.item_price / 100.0F);
        DisplayUtils.setStrikePrice(this.highPriceText, single.item_high_price);
    }

    public LinearLayout getDetailLayout() {
        return this.detailLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_choose_goods, this);
        this.initViews();
        // Starts hidden; addGoods shows the view once the list has items.
        this.setVisibility(View.GONE);
    }

    public void setOnBuyButtonClickListener(BuyButtonClickListener listener) {
        this.buyButtonClickListener = listener;
    }

    public void setOnDetailViewClickListener(DetailViewClickListener listener) {
        this.detailViewClickListener = listener;
    }

    /**
     * The index must fall within the goods list, which is read after the adapter's selection is
     * set. The first item is taken out and put back, so the list order ends as it started, and the
     * adapter is notified both while the item is out and afterwards.
     */
    public void setSelectIndex(int index) {
        if (this.goodsAdapter != null) {
            this.goodsAdapter.setSelectedPosition(index);
            if (this.goods != null && !this.goods.isEmpty()) {
                SSJSingle single = this.goods.get(0);
                this.goods.remove(0);
                this.goodsAdapter.notifyDataSetChanged();
                this.goods.add(0, single);
            }
            this.goodsAdapter.notifyDataSetChanged();
            this.showGoods(this.goods.get(index));
        }
    }

    public interface BuyButtonClickListener {
        void onClick(View v, SSJSingle item);
    }

    public interface DetailViewClickListener {
        void onClick(View v, SSJSingle single);
    }
}
