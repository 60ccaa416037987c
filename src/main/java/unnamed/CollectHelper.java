/*
 * Routes taps on topics, singles and goods to the screen that shows them, and flips their
 * collected state. Each toggle first passes the primary auth check, then flips the model's
 * is_my_collection between 0 and 1, moves its collected count by one and updates the button if one
 * is given. Only then does it send collect or cancel_collect with the matching CollectType, so the
 * screen changes before the server answers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.activity.SSJVideoActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJCustomImageButton;

import org.json.JSONObject;

/**
 * Opens topics, singles and goods, and collects or uncollects them (goods/collect,
 * goods/cancel_collect). A toggle flips the model's flag and count at once; the callbacks then
 * send the collect-changed broadcast (Flag2).
 */
public class CollectHelper {

    /**
     * Opens the URL in the web view with no title extra.
     */
    public static void openJumpUrl(String url, Context context) {
        Intent intent = new Intent(context, SSJWebViewActivity.class);
        intent.putExtra(SSJWebViewActivity.KEY_URL, url);
        context.startActivity(intent);
    }

    public static void openSingle(SSJSingle single, Context context) {
        // Passes a null title on to the three-argument overload.
        openSingle(single, null, context);
    }

    /**
     * A guide item opens its Taobao page, an own item the order screen; any other opens its page
     * in the web view under the title.
     */
    public static void openSingle(SSJSingle single, String title, Context context) {
        // The guide branch casts the context to Activity, so callers must pass one there; the own
        // branch opens the order screen as Page1.
        if (single.type == SSJSingle.TYPE_DAOGOU) {
            TaobaoSdkManager.getInstance().showPage(single.item_click_url, (Activity) context);
        } else if (single.type == SSJSingle.TYPE_ZIYING) {
            SSJCreateOrderActivity.gotoActivity(context, single, SSJEnum.PageType.Page1);
        } else {
            Intent intent = new Intent(context, SSJWebViewActivity.class);
            intent.putExtra(SSJWebViewActivity.KEY_URL, single.items_jump_url);
            intent.putExtra(SSJWebViewActivity.KEY_TITLE, title);
            context.startActivity(intent);
        }
    }

    /**
     * Video topics open the video player; any other topic type opens the thumbnail view.
     */
    public static void openTopic(SSJTopic topic, Context context) {
        if (topic.topic_type == SSJTopic.TOPIC_TYPE_VIDEO) {
            SSJVideoActivity.gotoActivity(context, topic);
        } else {
            SSJTopicThumbActivity.gotoActivity(context, topic);
        }
    }

    public static void toggleTopicCollect(SSJCustomImageButton button, final SSJTopic topic, Context context) {
        // When the auth check fails nothing changes: no flag, no count and no request.
        if (!SSJContext.shareInstance(context).authCheck(SSJEnum.AuthScene.Primary)) {
            return;
        }
        // Any value other than 0 counts as collected, so this tap uncollects; e.g.
        // is_my_collection 0 with 12 collections becomes 1 and 13 before the request goes out.
        final boolean collect = topic.is_my_collection == 0;
        topic.is_my_collection = collect ? 1 : 0;
        topic.topic_collected_times += collect ? 1 : -1;
        // A null button skips the view update; the model still changes.
        if (button != null) {
            button.setSelected(collect, true);
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                // collect is captured final, so the broadcast reports the direction chosen at tap
                // time, even if the topic is toggled again before the answer arrives.
                CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Topic, topic.topic_id, collect);
            }

            @Override
            public void onResponseError(int code, JSONObject json) {
                // On failure only a toast is shown, worded by direction and followed by the code;
                // CollectNotifier shows nothing for code -10005.
                CollectNotifier.showErrorToast(collect ? "收藏失败！" : "取消收藏失败！", code);
            }

            @Override
            public void onResponseFinished() {
            }
        };
        // Collecting and uncollecting share this one callback, and both send the topic's topic_id.
        if (collect) {
            HomeApi.collectGoods(SSJEnum.CollectType.Topic, topic.topic_id, callback);
        } else {
            HomeApi.cancelCollect(SSJEnum.CollectType.Topic, topic.topic_id, callback);
        }
    }

    public static void toggleSingleCollect(SSJCustomImageButton button, SSJSingle single, Context context) {
        if (!SSJContext.shareInstance(context).authCheck(SSJEnum.AuthScene.Primary)) {
            return;
        }
        boolean collect = single.is_my_collection == 0;
        single.is_my_collection = collect ? 1 : 0;
        single.item_collected_times += collect ? 1 : -1;
        if (button != null) {
            button.setSelected(collect, true);
            // Unlike the topic toggle, the new count is also written into the button, padded with
            // a space on each side.
            button.setText(" " + single.item_collected_times + " ");
        }
        if (collect) {
            // Singles are sent by item_id; the collect callback gets the context as well, the
            // cancel one only the model.
            HomeApi.collectGoods(SSJEnum.CollectType.Single, single.item_id, new CollectSingleCallback(context, single));
        } else {
            HomeApi.cancelCollect(SSJEnum.CollectType.Single, single.item_id, new CancelCollectSingleCallback(single));
        }
    }

    public static void toggleGoodsCollect(SSJCustomImageButton button, SSJGoods goods, Context context) {
        if (!SSJContext.shareInstance(context).authCheck(SSJEnum.AuthScene.Primary)) {
            return;
        }
        boolean collect = goods.is_my_collection == 0;
        goods.is_my_collection = collect ? 1 : 0;
        goods.item_collected_times += collect ? 1 : -1;
        if (button != null) {
            button.setSelected(collect, true);
            button.setText(" " + goods.item_collected_times + " ");
        }
        if (collect) {
            // Goods are sent by id rather than item_id.
            HomeApi.collectGoods(SSJEnum.CollectType.Goods, goods.id, new CollectGoodsCallback(context, goods));
        } else {
            HomeApi.cancelCollect(SSJEnum.CollectType.Goods, goods.id, new CancelCollectGoodsCallback(goods));
        }
    }
}
