/*
 * Wraps the Alibaba SDK for opening Taobao item and page views. A lazily built singleton fetches
 * the SDK's item and login services on first use and keeps them. The static init starts the
 * asynchronous SDK initialisation once per process, reporting to AlibabaInitCallback. Each page
 * call builds new UiSettings and TaokeParams, so every page gets the same title and pid.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.globaltrade.GlobalItemService;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.webview.UiSettings;

import net.tortador.lanatus.SSJApplication;

public class TaobaoSdkManager {

    private static TaobaoSdkManager instance = null;

    /**
     * Set before the async init starts, so a second init call returns at once even if the first
     * init later fails.
     */
    public static boolean initialized = false;

    private LoginService loginService = null;
    private ItemService itemService = null;
    private OrderService orderService = null;
    private CartService cartService = null;
    private PromotionService promotionService = null;
    private GlobalItemService globalItemService = null;

    private TaobaoSdkManager() {
        initialize();
    }

    /**
     * 单例获取
     * @return TaobaoSdkManager 单例
     */
    public static TaobaoSdkManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (TaobaoSdkManager.class) {
                if (instance == null) {
                    instance = new TaobaoSdkManager();
                }
            }
        }
        return instance;
    }

    public static void init(Activity activity) {
        if(!initialized) {
            initialized = true;
        }else {
            return;
        }
        AlibabaSDK.asyncInit(SSJApplication.getAppContext(), new AlibabaInitCallback(activity));
    }

    private void initialize() {

    }

    public void showItemDetail(String itemId, Activity activity){
        // The item id is passed as an open item id, together with fresh UI settings and taoke
        // params.
        getItemService().showTaokeItemDetailByOpenItemId(activity, null, createUiSettings(), itemId, 0, null, createTaokeParams());
    }

    public final ItemService getItemService() {
        if (null == itemService) {
            itemService = AlibabaSDK.getService(ItemService.class);
        }

        return itemService;
    }

    public void showOrderList(Activity activity){
        // The order list is opened as a plain page through the item service, so it carries the
        // same title as an item page.
        showPage("http://h5.m.taobao.com/mlapp/olist.html", activity);
    }

    public void showPage(String url, Activity activity){
        getItemService().showPage(activity, null, createUiSettings(), url);
    }

    public final LoginService getLoginService() {
        if (null == loginService) {
            loginService = AlibabaSDK.getService(LoginService.class);
        }
        return loginService;
    }

    public UiSettings createUiSettings() {
        UiSettings uiSettings = new UiSettings();
        uiSettings.title = "商品详情";
        return uiSettings;
    }

    public TaokeParams createTaokeParams() {
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = "YOUR_TAOKE_PID";
        return taokeParams;
    }
}
