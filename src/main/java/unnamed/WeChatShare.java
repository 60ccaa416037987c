/*
 * Lazy singleton that holds one IWXAPI, created and registered with the fixed app id. It builds
 * two kinds of requests and sends them through that API: an authorisation request with user-info
 * scope, or a web-page message with a title, a description, an optional thumbnail and a target
 * scene.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.tortador.lanatus.SSJApplication;

/**
 * WeChat sign-in and web-page sharing through the WeChat SDK. Scenes: 0 chat, 1 timeline,
 * 2 favourite.
 */
public class WeChatShare {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WeChatShare instance = null;

    /**
     * Null until init runs; getApi fills it from the application context, so callers need not call
     * init first.
     */
    private IWXAPI api = null;

    private WeChatShare() {
    }

    public static WeChatShare getInstance() {
        if (instance == null) {
            instance = new WeChatShare();
        }
        return instance;
    }

    public void init(Context context) {
        // Calling init again replaces the held API with a new one bound to the given context.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    // Share hosts other than the web screen, and the answer screen WXEntryActivity, never call init.
    public IWXAPI getApi() {
        if (api == null) {
            init(SSJApplication.getAppContext());
        }
        return api;
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The auth response carries this state back, so the code handling the response can tell a
        // login apart from other requests.
        req.state = "login";
        getApi().sendReq(req);
    }

    public void shareToWeChat(int scene, String title, String content, String url, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        // A null thumbnail leaves the message without one.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond suffix gives each share its own transaction string for matching the
        // response; two shares within the same millisecond would get the same string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        getApi().sendReq(req);
    }
}
