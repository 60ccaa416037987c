/*
 * Handles the server reply to adding a goods item to the collection. A failure shows an error
 * toast with its code. A success broadcasts the goods id as collected, after a one-time hint
 * toast.
 */
package unnamed;

import android.content.Context;

import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJGoods;

import org.json.JSONObject;

final class CollectGoodsCallback implements ResponseCallback
{

    final Context context;
    final SSJGoods goods;

    CollectGoodsCallback(Context context, SSJGoods goods)
    {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public void onResponseError(int code, JSONObject response)
    {
        CollectNotifier.showErrorToast("收藏失败！", code);
    }

    @Override
    public void onResponseFinished()
    {
    }

    @Override
    public void onResponseSuccess(JSONObject response)
    {
        long uid = SSJContext.getsShareInstance().getMe().uid;
        // The hint flag is stored per current uid under "colsingle", the same key the single-item
        // callback uses, so after either kind of collect succeeds once for that uid, the toast is
        // skipped while the flag stays set.
        if (! CollectPrefs.isCollected(context, "colsingle", uid)) {
            CollectPrefs.setCollectFlag(context, "colsingle", uid, true);
            CollectNotifier.showToast("已收藏，可在个人中心查看哦");
        }
        CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Goods, goods.id, true);
    }
}
