package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJChooseGoodsView;

/**
 * Detail area: hands the chosen item to the view's detail listener, if one is set.
 */
public class GoodsSecondaryClickListener implements View.OnClickListener {
    private final SSJChooseGoodsView goodsView;

    public GoodsSecondaryClickListener(SSJChooseGoodsView goodsView) {
        this.goodsView = goodsView;
    }

    @Override
    public void onClick(View v) {
        SSJChooseGoodsView.DetailViewClickListener listener = SSJChooseGoodsView.getDetailViewClickListener(goodsView);
        if (listener != null) {
            ChooseGoodsAdapter adapter = SSJChooseGoodsView.getGoodsAdapter(goodsView);
            listener.onClick(v, adapter.getGoods(adapter.getSelectedPosition()));
        }
    }
}
