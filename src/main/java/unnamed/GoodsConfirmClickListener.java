package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJChooseGoodsView;

/**
 * Buy button: hands the chosen item to the view's buy listener, if one is set.
 */
public class GoodsConfirmClickListener implements View.OnClickListener {
    private final SSJChooseGoodsView goodsView;

    public GoodsConfirmClickListener(SSJChooseGoodsView goodsView) {
        this.goodsView = goodsView;
    }

    @Override
    public void onClick(View v) {
        SSJChooseGoodsView.BuyButtonClickListener listener = SSJChooseGoodsView.getBuyButtonClickListener(goodsView);
        if (listener != null) {
            ChooseGoodsAdapter adapter = SSJChooseGoodsView.getGoodsAdapter(goodsView);
            listener.onClick(v, adapter.getGoods(adapter.getSelectedPosition()));
        }
    }
}
