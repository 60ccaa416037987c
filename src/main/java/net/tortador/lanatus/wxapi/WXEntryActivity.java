/*
 * Receives WeChat's callback intents and signs the user in with a granted authorization. onCreate
 * passes the intent to the WeChat API, which calls onReq or onResp. A successful auth response
 * starts UserApi.login with this activity as the callback. The openId and code from onResp are
 * kept in fields for onResponseError. The login callbacks store results in CollectPrefs and show
 * toasts, and onResponseFinished closes the screen.
 */
package net.tortador.lanatus.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJContext;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CollectPrefs;
import unnamed.ResponseCallback;
import unnamed.UserApi;
import unnamed.WeChatShare;

/**
 * The screen WeChat hands its answers to. A granted sign-in signs in as user type 4 (openId and
 * code), and ends as the QQ sign-in does; any other answer just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ResponseCallback {

    /**
     * Set in onResp before the login starts; read back in onResponseError to store them.
     */
    private String thirdUid;
    private String thirdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent is not WeChat's, no callback will come, so the screen closes at once.
        if (!WeChatShare.getInstance().getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth answer signs in; cancelled or denied auth and any other
        // response type close the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            thirdUid = resp.openId;
            thirdToken = ((SendAuth.Resp) resp).code;
            UserApi.login(4, thirdUid, thirdToken, this);
        } else {
            finish();
        }
    }

    @Override
    public void onResponseError(int errCode, JSONObject response) {
        // On -10006 the WeChat credentials and user type 4 are stored in preferences, with no
        // toast.
        if (errCode == -10006) {
            CollectPrefs.putStringPref(this, "third_uid", thirdUid);
            CollectPrefs.putStringPref(this, "third_token", thirdToken);
            CollectPrefs.putIntPref(this, "user_type", 4);
        } else if (errCode == -20003) {
            showToast(R.string.third_validate_error);
        }
    }

    @Override
    public void onResponseFinished() {
        finish();
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        try {
            // A response without a "data" object throws here, so the user sees the validation
            // error and the success flag is not stored.
            SSJContext.shareInstance(getApplicationContext()).setMeFromJson(response.getJSONObject("data"));
            showToast(R.string.login_success);
            CollectPrefs.putBoolPref(this, "third_signin_success", true);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            showToast(R.string.third_validate_error);
        }
    }

    private void showToast(int strId) {
        // The toast uses the application context, not this activity, which finishes right after.
        Toast.makeText(SSJApplication.getAppContext(), getResources().getString(strId), Toast.LENGTH_LONG).show();
    }
}
