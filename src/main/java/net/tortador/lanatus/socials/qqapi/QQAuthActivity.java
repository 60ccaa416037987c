/*
 * Runs QQ login or QQ sharing through the Tencent SDK as a short-lived activity, picking the flow
 * from the launching intent's action. The "share" action builds share parameters from the intent's
 * bundle extra, fills any gaps with defaults and passes them to shareToQQ; any other action starts
 * login. Both flows report through QQLoginListener. With validation on (login), a successful
 * response's openid and access_token go to UserApi.login with a QQLoginCallback; without it, the
 * activity just closes. onActivityResult must pass results on to the Tencent instance so the
 * listener fires.
 */
package net.tortador.lanatus.socials.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.QQLoginCallback;
import unnamed.UserApi;

public class QQAuthActivity extends Activity {

    /**
     * Set only by login(); it tells onActivityResult to leave finishing to the login callbacks
     * rather than closing right away.
     */
    private boolean loginStarted = false;
    private Tencent tencent;
    /**
     * Used both as the intent action that selects sharing and as the key of the bundle extra
     * holding the share parameters.
     */
    public static String shareAction = "share";

    /**
     * Toasts are built on the application context; callers here usually finish the activity right
     * after showing one.
     */
    public void showToast(int strId) {
        Toast.makeText(SSJApplication.getAppContext(), getResources().getString(strId), Toast.LENGTH_LONG).show();
    }

    public void showToast(String str) {
        Toast.makeText(SSJApplication.getAppContext(), str, Toast.LENGTH_LONG).show();
    }

    private void login() {
        this.loginStarted = true;
        // Scope "all"; validation is switched on so onComplete sends the returned ids to the
        // server.
        tencent.login(this, "all", new QQLoginListener().setValidation(true));
    }

    private void share(Bundle param) {
        // Sharing needs an installed QQ client that supports SSO; otherwise the user is told and
        // the activity closes.
        if(tencent.isSupportSSOLogin(this)) {
            if(param == null) {
                param = new Bundle();
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // Caller keys map onto SDK keys: title to title, content to summary, url to targetUrl,
            // image_url to imageUrl; each missing key takes a resource or built-in default.
            params.putString("title", param.getString("title", getResources().getString(R.string.share_title)));
            params.putString("summary", param.getString("content", getResources().getString(R.string.share_content)));
            params.putString("targetUrl", param.getString("url", "http://h5.app.example/download.html"));
            String image = param.getString("image_url");
            // Only an absent image_url takes the default icon; an explicitly empty string is
            // passed through as is.
            if(image == null) {
                image = "https://cdn.app.example/icon.png";
            }
            params.putString("imageUrl", image);
            // This listener has no validation, so completion simply closes the activity.
            tencent.shareToQQ(this, params, new QQLoginListener());
        } else {
            showToast("您没有安装最新版 QQ，分享失败");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on is what delivers the SDK response to the QQLoginListener
        // callbacks.
        tencent.onActivityResult(requestCode, resultCode, data);
        // The share flow closes here, while the login flow stays open until its listener or
        // QQLoginCallback finishes it.
        if(!this.loginStarted) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Intent intent = getIntent();
        String action = intent.getAction();
        if(action != null && action.equals(shareAction)) {
            share(intent.getBundleExtra(shareAction));
        } else {
            login();
        }
    }

    public class QQLoginListener implements IUiListener {
        // Read by QQLoginCallback to store prefs, toast and close.
        public final QQAuthActivity activity = QQAuthActivity.this;

        /**
         * True only for the login flow; decides whether onComplete validates with the server or
         * just closes.
         */
        private Boolean needValidation = false;

        /**
         * Private, so only QQAuthActivity code creates listeners.
         */
        private QQLoginListener() {}

        public QQLoginListener setValidation(Boolean need) {
            this.needValidation = need;
            return this;
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Object object) {
            JSONObject obj = (JSONObject) object;
            if(this.needValidation) {
                try {
                    String openId = obj.getString("openid");
                    String thirdToken = obj.getString("access_token");
                    // Login type 2 with the QQ openid and token; this branch does not finish the
                    // activity on success.
                    UserApi.login(2, openId, thirdToken, new QQLoginCallback(this, openId, thirdToken));
                } catch (JSONException e) {
                    AppLogger.error(this, e.toString());
                    showToast(R.string.third_validate_error);
                    finish();
                }
            } else {
                try {
                    // Whether or not ret parses, the finally closes the activity, so the share
                    // flow always ends here.
                    int ret = obj.getInt("ret");
                } catch (JSONException e) {
                    AppLogger.error(this, e.toString());
                } finally {
                    finish();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            showToast(R.string.third_validate_error);
            finish();
        }
    }
}
