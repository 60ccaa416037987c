/*
 * Handles the server's reply to a QQ sign-in. On success the returned user data becomes the
 * current user in SSJContext and the third_signin_success flag is stored. On error code -10006 the
 * QQ uid and token are saved to prefs with user_type 2 instead. Every error and success branch
 * finishes the activity held by the listener.
 */
package unnamed;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.socials.qqapi.QQAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginCallback implements ResponseCallback {

    final QQAuthActivity.QQLoginListener holder;

    final String thirdUid;
    final String thirdToken;

    public QQLoginCallback(QQAuthActivity.QQLoginListener holder, String thirdUid, String thirdToken) {
        this.holder = holder;
        this.thirdUid = thirdUid;
        this.thirdToken = thirdToken;
    }

    @Override
    public void onResponseError(int errCode, JSONObject response) {
        // -10006 is the only error that saves the QQ credentials; it closes the activity without a
        // toast.
        if (errCode == -10006) {
            CollectPrefs.putStringPref(holder.activity, "third_uid", thirdUid);
            CollectPrefs.putStringPref(holder.activity, "third_token", thirdToken);
            CollectPrefs.putIntPref(holder.activity, "user_type", 2);
            holder.activity.finish();
        }else if(errCode == -20003){
            holder.activity.showToast("第三方平台校验错误");
            holder.activity.finish();
        }else {
            holder.activity.showToast(R.string.third_validate_error);
            holder.activity.finish();
        }
    }

    @Override
    public void onResponseFinished() {}

    @Override
    public void onResponseSuccess(JSONObject response) {
        try {
            // A reply without a data object, or data that setMeFromJson rejects with
            // JSONException, falls to the catch, so the success flag is set only after the user
            // was stored.
            JSONObject data = response.getJSONObject("data");
            SSJContext.shareInstance(holder.activity.getApplicationContext()).setMeFromJson(data);
            holder.activity.showToast(R.string.login_success);
            CollectPrefs.putBoolPref(holder.activity, "third_signin_success", true);
            holder.activity.finish();
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            holder.activity.showToast(R.string.third_validate_error);
            holder.activity.finish();
        }
    }
}
