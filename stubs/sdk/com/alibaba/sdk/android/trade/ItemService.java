/* Stand-in for the Alibaba Baichuan item service: opens the item or page URL in a browser with an
 * ACTION_VIEW intent. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.Map;

public class ItemService {

    private static final String ITEM_URL = "https://item.taobao.com/item.htm?id=";

    /**
     * Opens the Taobao page of the item. The trade callback, extra params, item type and taoke
     * params only matter to the in-app trade flow, which this stand-in does not have.
     */
    public void showTaokeItemDetailByOpenItemId(Activity activity, Object tradeProcessCallback,
            UiSettings uiSettings, String itemId, int itemType, Map<String, String> exParams,
            TaokeParams taokeParams) {
        open(activity, ITEM_URL + itemId);
    }

    public void showPage(Activity activity, Object tradeProcessCallback, UiSettings uiSettings,
            String url) {
        open(activity, url);
    }

    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
