/*
 * Runs Weibo login or Weibo sharing through the Sina Weibo SDK, picking the flow from the
 * launching intent's action. The "share" action lazily creates the static share API, builds a
 * text-plus-image message from the intent's bundle extra and sends it to the Weibo client. Any
 * other action lazily sets up SSO and starts authorization. A valid token from WeiboLoginListener
 * is shown in the layout's EditText and sent to UserApi.login with a WeiboLoginCallback.
 * onActivityResult must pass results on to the SsoHandler so the listener is called.
 */
package net.tortador.lanatus.socials.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;

import unnamed.UserApi;
import unnamed.WeiboLoginCallback;

public class WBAuthActivity extends Activity {
    /**
     * 微博官方 SDK 分享接口
     */
    private static IWeiboShareAPI shareApi;
    private EditText editText;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    /**
     * Set from the SDK bundle in WeiboLoginListener.onComplete and read by loginToServer.
     */
    private Oauth2AccessToken accessToken;

    private String logTag = "WBAuthActivity";

    public static String shareAction = "share";

    /**
     * Static accessors that expose a given activity's private token and text field.
     */
    public static Oauth2AccessToken getAccessToken(WBAuthActivity activity) {
        return activity.accessToken;
    }

    public static EditText getEditText(WBAuthActivity activity) {
        return activity.editText;
    }

    public void showToast(int strId) {
        Toast.makeText(SSJApplication.getAppContext(), getResources().getString(strId), Toast.LENGTH_LONG).show();
    }

    public void showToast(String str) {
        Toast.makeText(SSJApplication.getAppContext(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.edit, because a successful authorization writes the token
        // text into it.
        setContentView(R.layout.activity_wb_login);
        this.editText = (EditText) findViewById(R.id.edit);
        Intent intent = getIntent();
        String action = intent.getAction();
        if(action != null && action.equals(shareAction)) {
            share(intent.getBundleExtra(shareAction));
        } else {
            authorize();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoHandler exists only after authorize(); passing the result on lets SsoHandler call
        // WeiboLoginListener.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The field is static, so it stays non-null for the rest of the process once any instance
        // has shared; the share flow closes here after the Weibo client returns.
        if (shareApi != null) {
            this.finish();
        }
    }

    class WeiboLoginListener implements WeiboAuthListener {
        /**
         * Private, so only WBAuthActivity code creates listeners.
         */
        private WeiboLoginListener() {}

        @Override
        public void onComplete(Bundle values) {
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // A bundle that yields no valid session, e.g. one without a token, takes the else
            // branch and ends with an error toast.
            if(getAccessToken(WBAuthActivity.this).isSessionValid()) {
                getEditText(WBAuthActivity.this).setText(getAccessToken(WBAuthActivity.this).toString());
                loginToServer();
            } else {
                String code = values.getString("code", "");
                showToast(R.string.third_validate_error);
                finish();
            }
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showToast(R.string.third_validate_error);
            finish();
        }
    }

    private void loginToServer() {
        // Login type 3 with the Weibo uid and token; this method does not finish the activity.
        UserApi.login(3, accessToken.getUid(), accessToken.getToken(), new WeiboLoginCallback(this));
    }

    private void initSso() {
        // Arguments are the app key, the redirect URL and a comma-separated permission scope; the
        // redirect URL must match the one registered for that app key.
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/", "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
    }

    /**
     * 创建微博分享接口实例
     */
    private void createShareApi() {
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    }

    private void share(Bundle param) {
        // Created on the first share and reused afterwards through the static field.
        if (shareApi == null) {
            createShareApi();
        }
        if (!shareApi.isWeiboAppInstalled()) {
            // 没有安装微博客户端，提示用户
            showToast("您没有安装微博应用，分享失败");
            finish();
        } else {
            // registerApp runs before every sendRequest; the transaction id is the current time in
            // milliseconds as a string, e.g. 1234 ms gives "1234".
            shareApi.registerApp();
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = buildMessage(param);
            shareApi.sendRequest(this, request);
        }
    }

    private WeiboMultiMessage buildMessage(Bundle param) {
        if(param == null) {
            param = new Bundle();
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        // The image comes from raw bytes under "image"; null or zero-length data falls back to the
        // start-page bitmap.
        byte[] data = param.getByteArray("image");
        if(data != null && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageObject.setImageObject(bitmap);
        } else {
            // The cast requires R.mipmap.startpage to resolve to a bitmap drawable; any other
            // drawable type throws ClassCastException.
            Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.mipmap.startpage)).getBitmap();
            imageObject.setImageObject(image);
        }
        weiboMessage.imageObject = imageObject;
        TextObject textObject = new TextObject();
        // The text is content, a space, then url; e.g. content "Hi" with no url gives "Hi "
        // followed by the default download address.
        textObject.text = param.getString("content", getResources().getString(R.string.share_content)) + " " + param.getString("url", "http://h5.app.example/download.html");
        weiboMessage.textObject = textObject;
        return weiboMessage;
    }

    private void authorize() {
        // SSO objects are built on the first authorize call and reused on later calls in this
        // instance.
        if(this.ssoHandler == null) {
            initSso();
        }
        this.ssoHandler.authorize(new WeiboLoginListener());
    }
}
