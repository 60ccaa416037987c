/*
 * Handles the server reply to removing a goods item from the collection. A failure shows an error
 * toast with its code, a success broadcasts the goods id as no longer collected, and finishing
 * does nothing.
 */
package unnamed;

import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJGoods;

import org.json.JSONObject;

final class CancelCollectGoodsCallback implements ResponseCallback
{
    final SSJGoods goods;

    CancelCollectGoodsCallback(SSJGoods goods)
    {
        this.goods = goods;
    }

    @Override
    public void onResponseError(int code, JSONObject response)
    {
        CollectNotifier.showErrorToast("取消收藏失败！", code);
    }

    @Override
    public void onResponseFinished()
    {
    }

    @Override
    public void onResponseSuccess(JSONObject response)
    {
        CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Goods, goods.id, false);
    }
}
