/*
 * Turns URLs coming from an app WebView into native actions. urlHandler loads non-ssj URLs in the
 * WebView and dispatches ssj URLs by host. tortador opens a new web view screen, share opens the
 * share view, and invoke calls an on_<method> handler by reflection with JSON parsed from the
 * params query. One host goes to the SDK manager held by SSJContext, and any other host is
 * rewritten into an external app URL, with the in-app web view as fallback. The on_ handlers read
 * fields from that JSON and then start screens, toggle collections, copy text or finish the host
 * screen, which must be an Activity for on_back and on_mood.
 */
package net.tortador.lanatus.core;

import com.umeng.analytics.MobclickAgent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.activity.SSJCommentActivity;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJShareView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectHelper;
import unnamed.AppLogger;
import unnamed.TaobaoSdkManager;

public class SSJWebActionHandler {

    private static final String TAG = "SSJWebActionHandler";

    public interface ShareCallback {

        /**
         * Called by on_ready with the title, content and URL the page wants shared.
         */
        void onShare(String title, String content, String url);
    }

    private WebView webview = null;
    /**
     * Used to start screens, and cast to Activity in on_back and on_mood to finish the hosting
     * screen.
     */
    private Context context = null;
    private ShareCallback shareCallback = null;

    public SSJWebActionHandler(WebView view, Context context, ShareCallback shareCallback) {
        webview = view;
        this.context = context;
        this.shareCallback = shareCallback;
    }

    /**
     * Builds a bare model carrying only the id and the is_my_collection flag, and passes it to the
     * matching CollectHelper call with no view. on_collect passes 0 and on_discollect passes 1. A
     * type outside 1 to 3 does nothing.
     */
    private void handleCollect(int type, int col_id, int is_my_collection) {
        if (type == SSJEnum.CollectType.Topic) {
            SSJTopic topic = new SSJTopic();
            topic.is_my_collection = is_my_collection;
            topic.topic_id = col_id;
            CollectHelper.toggleTopicCollect(null, topic, context);
        } else if (type == SSJEnum.CollectType.Single) {
            SSJSingle single = new SSJSingle();
            single.is_my_collection = is_my_collection;
            single.item_id = col_id;
            CollectHelper.toggleSingleCollect(null, single, context);
        } else if (type == SSJEnum.CollectType.Goods) {
            SSJGoods goods = new SSJGoods();
            goods.is_my_collection = is_my_collection;
            goods.id = col_id;
            CollectHelper.toggleGoodsCollect(null, goods, context);
        }
    }

    public void on_back(JSONObject object) {
        try {
            int scene = object.getInt("scene");
            // A missing scene throws before any finish, so the screen stays open.
            Activity contxt = (Activity) context;
            // Result code 1 lets the screen that started this one tell a scene-1 return from a
            // plain close.
            if (scene == 1) {  //scene 为 1 时向上一页返回结果码
                contxt.setResult(1);
                contxt.finish();
            } else {
                contxt.finish();
            }
        } catch (Exception e) {
        }
    }

    public void on_buy(JSONObject object) {
        try {
            SSJSingle single = new SSJSingle();
            // item_id arrives as a string and is parsed, while the prices are read as ints. Any
            // missing or malformed field is logged and no order screen opens.
            single.item_id = Integer.parseInt(object.getString("item_id"));
            single.item_title = object.getString("item_title");
            single.item_price = object.getInt("item_price");
            single.item_high_price = object.getInt("item_high_price");
            single.item_img_urls = object.getString("item_img_urls");

            int scene = object.getInt("buy_scene");
            SSJOrderGoods orderGoods = new SSJOrderGoods(single);
            ArrayList<SSJOrderGoods> goods = new ArrayList<>();
            goods.add(orderGoods);

            // The order screen receives a one-item list and the page's buy_scene.
            Intent intent = new Intent(SSJApplication.getAppContext(), SSJCreateOrderActivity.class);
            intent.putExtra(SSJCreateOrderActivity.KEY_GOODS, goods);
            intent.putExtra(SSJCreateOrderActivity.KEY_SCENE, scene);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error(e.toString());
        }
    }

    public void on_collect(JSONObject object) {
        try {
            int collect_type = object.getInt("collect_type");
            int id = object.getInt("collect_id");
            switch (collect_type) {
                // Only collect_type 3 (Goods) records an analytics event before the collect.
                case 3:
                    MobclickAgent.onEvent(context, "umeCategoryAllCollect");
                    break;
                default:
                    break;
            }
            handleCollect(collect_type, id, 0);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            AppLogger.error(TAG, "collect err ! params:" + object.toString());
        }
    }

    public void on_comment(JSONObject object) {
        try {
            final String feed_id = object.getString("feed_id");
            if (feed_id != null) {
                Intent intent = new Intent(context, SSJCommentActivity.class);
                intent.putExtra("feed_id", feed_id);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            AppLogger.error(TAG, "comment err ! params:" + object.toString());
        }
    }

    public void on_copy(JSONObject json) {
        try {
            String share_text = json.getString("copytext");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(share_text);
            // Shown only after the copy; a missing copytext field leaves the clipboard untouched
            // and shows nothing.
            Toast.makeText(context, " 复制成功 ", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

    }

    public void on_discollect(JSONObject object) {
        try {
            int col_type = object.getInt("collect_type");
            int collect_id = object.getInt("collect_id");
            handleCollect(col_type, collect_id, 1);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            AppLogger.error(TAG, "discollect err ! params:" + object.toString());
        }
    }

    /**
     * Ignores its argument, so it still works when params failed to parse and json is null.
     */
    public void on_mood(JSONObject object) {
        ((Activity) context).finish();
    }

    public void on_ready(JSONObject object) {
        try {
            String title = object.getString("title");
            String content = object.getString("content");
            String url = object.getString("url");
            // Without a callback, the parsed values are dropped.
            if (shareCallback != null) {
                shareCallback.onShare(title, content, url);
            }
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            AppLogger.error(TAG, "share ready err ! params:" + object.toString());
        }
    }

    /**
     * ssj://share?scene=1&title=这是标题&content=这是内容&url=...
     * ssj://invoke?method=:collect&params={...}
     * 支持的方法有：ready 准备分享，collect 收藏，discollect 取消收藏,buy购买,comment评论,mood关闭页面,copy复制文本,back返回
     *
     * @param policy 要处理的url
     */
    @TargetApi(16)
    public void urlHandler(WebView webview, String policy, Activity activity) {
        // Null or empty input is logged and ignored before any parsing.
        if (policy == null || policy.isEmpty()) {
            AppLogger.error(this, "url is invisible");
            return;
        }

        Uri uri = Uri.parse(policy);
        AppLogger.debug(TAG, "url ====== " + policy);
        AppLogger.debug(TAG, "schema ====== " + uri.getScheme());
        AppLogger.debug(TAG, "host ====== " + uri.getHost());
        AppLogger.info(TAG, "url ====== " + uri.getQueryParameter("url"));

        // Any URL, ssj or not, can carry umengtrack; its value is logged as an analytics event
        // before dispatch.
        String umeventName = uri.getQueryParameter("umengtrack");
        if (umeventName != null) {
            MobclickAgent.onEvent(this.context, umeventName);
        }

        if (uri.getScheme().equals("ssj")) { //是scheme判断
            /*是web页面url */
            if ("tortador".equals(uri.getHost())) {
                // The target comes from the url query parameter. The new screen's title is read
                // from the webview field, not from the webview parameter.
                String webUrl = uri.getQueryParameter("url");
                AppLogger.info(TAG, "Processing direct url click..." + webUrl);
                Intent intent = new Intent(context, SSJWebViewActivity.class);
                intent.putExtra("url", webUrl);
                intent.putExtra("title", this.webview.getTitle());
                context.startActivity(intent);
            } else if ("share".equals(uri.getHost())) { //是分享事件
                try {
                    // A missing or non-numeric scene throws and is logged, so nothing is shared.
                    int share_scene = Integer
                            .parseInt(uri.getQueryParameter("scene"));
                    SSJShareView.share(
                            uri.getQueryParameter("title"), uri
                                    .getQueryParameter("content"), uri
                                    .getQueryParameter("url"), null, null, activity, share_scene
                            );
                } catch (Exception e) {
                    AppLogger.error(this, e.toString());
                }
            } else {
                /*是响应事件 例如购买、评论、收藏等等*/
                if ("invoke".equals(uri.getHost())) {
                    String action = uri.getQueryParameter("method");
                    String params = uri.getQueryParameter("params");
                    if (action == null) {
                        AppLogger.error(TAG, "action null ! url: " + policy);
                    } else {
                        // Every colon is stripped, so method=:collect becomes on_collect.
                        String method_name = "on_" + action.replace(":", "");
                        try {
                            // getMethod finds only public methods taking one JSONObject, which is
                            // why each on_ handler is public; an unknown name is logged.
                            Method m = getClass()
                                    .getMethod(method_name, JSONObject.class);//找出这个类中是否有此方法
                            JSONObject json = null;
                            try {
                                // If params is absent or malformed, json stays null and the
                                // handler still runs. on_mood ignores it, while handlers that read
                                // fields throw, and the exception ends in one of the catches.
                                json = new JSONObject(params);//解析前端HTML返回过来的参数
                            } catch (Exception e) {
                                AppLogger.error(
                                        TAG, "web action: " + method_name + " json: " + params
                                                + " format err !");
                            }
                            m.invoke(this, json); //执行方法  传参
                        } catch (NoSuchMethodException e) {
                            AppLogger
                                    .error(TAG, "web action: " + method_name + " not found !");
                        } catch (InvocationTargetException|IllegalAccessException e) {  //调用方法出错时忽略
                        }
                    }
                } else { /*是跳转其它app界面的事件*/
                    try {
                        String url = uri.getQueryParameter("url");
                        // The SDK manager comes from the SSJContext singleton, which must already
                        // exist with initSomeInstance run. A url parameter opens that page;
                        // otherwise a taoke parameter opens an item detail. With neither, nothing
                        // happens.
                        if (uri.getHost().equals("taobao")) {
                            TaobaoSdkManager aliba = SSJContext.getsShareInstance()
                                    .getAliba();
                            if (url == null) {
                                String webUrl = uri.getQueryParameter("taoke");
                                if (webUrl != null) {
                                    aliba.showItemDetail(webUrl, activity);
                                }
                            } else {
                                aliba.showPage(url, activity);
                            }
                        } else {
                            if (url.toLowerCase().startsWith("http://")) {
                                url = url.substring(7);
                            } else if (url.toLowerCase().startsWith("https://")) {
                                url = url.substring(8);
                            }
                            Uri targetUri = Uri.parse(uri.getHost() + "://" + url);
                            // ACTION_VIEW lets the system pick whichever app handles that scheme.
                            Intent intent_in = new Intent("android.intent.action.VIEW",
                                    targetUri);
                            activity.startActivity(intent_in);
                        }
                    } catch (Exception e) {
                        // The exact class comparison means a subclass of ActivityNotFoundException
                        // is logged under the generic message. In either case, the url parameter
                        // then opens in the in-app web view.
                        if (e.getClass() == ActivityNotFoundException.class) {
                            AppLogger
                                    .error(TAG, "web host not found, " + uri.getHost());
                        } else {
                            AppLogger.error(
                                    TAG, "web host exception, " + uri.getHost());
                        }
                        String webUrl = uri.getQueryParameter("url");
                        AppLogger.info(TAG,
                                "Processing direct url click..." + webUrl);
                        Intent intent = new Intent(context, SSJWebViewActivity.class);
                        intent.putExtra("url", webUrl);
                        intent.putExtra("title", this.webview.getTitle());
                        context.startActivity(intent);
                    }
                }
            }
        } else {
            /*非ssj协议的url直接在当前webview中加载*/
            AppLogger.info(TAG, "Processing direct url click..." + policy);
            // Here webview is the method parameter, which shadows the field, so the page loads
            // into the view passed in.
            webview.loadUrl(policy);
        }
    }
}
