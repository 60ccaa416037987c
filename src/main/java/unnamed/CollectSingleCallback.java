package unnamed;

import android.content.Context;

import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJSingle;

import org.json.JSONObject;

final class CollectSingleCallback implements ResponseCallback
{
    final Context context;
    final SSJSingle single;

    CollectSingleCallback(Context context, SSJSingle single)
    {
        this.context = context;
        this.single = single;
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
        // The flag is keyed by the current user's id, not the item, so the hint toast shows only
        // the first time per user.
        long uid = SSJContext.getsShareInstance().getMe().uid;
        if (! CollectPrefs.isCollected(context, "colsingle", uid)) {
            CollectPrefs.setCollectFlag(context, "colsingle", uid, true);
            CollectNotifier.showToast("已收藏，可在个人中心查看哦");
        }
        // Listeners are notified on every success, even when the toast was skipped.
        CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Single, single.item_id, true);
    }
}
