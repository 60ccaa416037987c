/*
 * Handles the server's reply to a Weibo sign-in, with the same branches as the QQ callback but
 * user_type 3. On -10006 the uid and token are read from the activity's stored access token at
 * that moment and saved to prefs. On success the user becomes the current SSJContext user and the
 * third_signin_success flag is set. Every error and success branch finishes the activity.
 */
package unnamed;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginCallback implements ResponseCallback {

    final WBAuthActivity activity;

    public WeiboLoginCallback(WBAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseError(int errCode, JSONObject response) {
        if (errCode == -10006) {
            // The access token is fetched twice, once for the uid and once for the token.
            CollectPrefs.putStringPref(activity, "third_uid", WBAuthActivity.getAccessToken(activity).getUid());
            CollectPrefs.putStringPref(activity, "third_token", WBAuthActivity.getAccessToken(activity).getToken());
            CollectPrefs.putIntPref(activity, "user_type", 3);
            activity.finish();
        }else if(errCode == -20003){
            activity.showToast("第三方平台校验错误");
            activity.finish();
        }else {
            activity.showToast(R.string.third_validate_error);
            activity.finish();
        }
    }

    @Override
    public void onResponseFinished() {

    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            // The raw data JSON is shown first, then replaced by the parsed user's text at the
            // second setText; if setMeFromJson throws, the raw JSON stays in the box while the
            // error toast shows.
            WBAuthActivity.getEditText(activity).setText(data.toString());
            SSJContext.shareInstance(activity.getApplicationContext()).setMeFromJson(data);
            SSJUser me = SSJContext.shareInstance(activity.getApplicationContext()).getMe();
            WBAuthActivity.getEditText(activity).setText(me.toString());
            activity.showToast(R.string.login_success);
            CollectPrefs.putBoolPref(activity, "third_signin_success", true);
            activity.finish();
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            activity.showToast(R.string.third_validate_error);
            activity.finish();
        }
    }
}
