package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.tortador.lanatus.view.SSJChooseGoodsView;

/**
 * A tap on an item of the goods row makes it the chosen one.
 */
public class GoodsItemClickListener implements AdapterView.OnItemClickListener {
    private final SSJChooseGoodsView goodsView;

    public GoodsItemClickListener(SSJChooseGoodsView goodsView) {
        this.goodsView = goodsView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goodsView.setSelectIndex(position);
    }
}
