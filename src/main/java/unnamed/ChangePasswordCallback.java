/*
 * Handles the server reply to a password reset sent from FindPasswordFragment. When the request
 * finishes it hides the loading dialog. Error codes become a toast and stop the captcha countdown.
 * On success it shows a toast, stores the returned user through SSJContext and finishes the
 * activity after 300 ms.
 */
package unnamed;

import android.content.res.Resources;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordCallback implements ResponseCallback {

    final FindPasswordFragment fragment;

    ChangePasswordCallback(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponseFinished() {
        this.fragment.hideLoading();
    }

    /**
     * Same code mapping as the binding flow except that -20001 carries no account label. Every
     * code, the default included, stops the countdown at the end so the captcha button can be
     * tapped again.
     */
    public void onResponseError(int errorCode, JSONObject json) {
        Resources res = this.fragment.getResources();
        String errorMessage;
        switch(errorCode) {
        case -20001:
            errorMessage = res.getString(R.string.existed_bind_mobile_error);
            break;
        case -20000:
            errorMessage = res.getString(R.string.mobile_format_error);
            break;
        case -10006:
            errorMessage = res.getString(R.string.user_not_exist);
            this.fragment.countView.stopCountdown();
            break;
        case -10003:
            errorMessage = res.getString(R.string.captcha_error);
            break;
        default:
            errorMessage = res.getString(R.string.validate_error);
        }

        this.fragment.countView.stopCountdown();
        this.fragment.showToastText(errorMessage);
    }

    /**
     * If the reply lacks "data", the exception is only logged and the activity is not finished,
     * although the success toast is already visible.
     */
    public void onResponseSuccess(JSONObject json) {
        this.fragment.showToastText(this.fragment.getResources().getString(R.string.change_success));

        try {
            JSONObject data = json.getJSONObject("data");
            SSJContext.shareInstance(this.fragment.getActivity()).setMeFromJson(data);
            this.fragment.finishDelayed(300);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
        }

    }
}
