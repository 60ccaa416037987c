/*
 * Handles the server reply to removing a single item from the collection. A failure shows an error
 * toast with its code, a success broadcasts the item_id as no longer collected, and finishing does
 * nothing.
 */
package unnamed;

import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJSingle;

import org.json.JSONObject;

final class CancelCollectSingleCallback implements ResponseCallback
{
    final SSJSingle single;

    CancelCollectSingleCallback(SSJSingle single)
    {
        this.single = single;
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
        CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Single, single.item_id, false);
    }
}
