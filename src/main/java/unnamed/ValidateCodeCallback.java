/*
 * Handles the reply to a captcha request from FindPasswordFragment. Errors become a toast, and
 * some error codes also stop the countdown. On success it focuses the captcha field. In binding
 * mode it also shows or hides the new-password field according to whether the mobile already
 * exists.
 */
package unnamed;

import android.view.View;

import net.tortador.lanatus.R;

import org.json.JSONException;
import org.json.JSONObject;

class ValidateCodeCallback implements ResponseCallback {

    final FindPasswordFragment fragment;

    ValidateCodeCallback(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty because no loading dialog is shown for captcha requests.
     */
    public void onResponseFinished() {
    }

    /**
     * -20000, -10006, -10004 and -10003 stop the countdown so the button can be tapped again.
     * -10008 and unknown codes leave it running, so the user waits for the countdown to end.
     */
    public void onResponseError(int errorCode, JSONObject json) {
        String errorMessage;
        switch(errorCode) {
        case -20000:
            errorMessage = this.fragment.getResources().getString(R.string.mobile_format_error);
            this.fragment.countView.stopCountdown();
            break;
        case -10008:
            errorMessage = "请求过于频繁";
            break;
        case -10006:
            errorMessage = this.fragment.getResources().getString(R.string.user_not_exist);
            this.fragment.countView.stopCountdown();
            break;
        case -10004:
            errorMessage = this.fragment.getResources().getString(R.string.user_is_exist);
            this.fragment.countView.stopCountdown();
            break;
        case -10003:
            errorMessage = this.fragment.getResources().getString(R.string.captcha_error);
            this.fragment.countView.stopCountdown();
            break;
        default:
            errorMessage = "获取验证码失败，请稍后重试";
        }

        this.fragment.showToastText(errorMessage);
    }

    /**
     * The field is made focusable before requestFocus, which does nothing on a view that cannot
     * take focus.
     */
    public void onResponseSuccess(JSONObject json) {
        this.fragment.captchaEdit.setFocusable(true);
        this.fragment.captchaEdit.setFocusableInTouchMode(true);
        this.fragment.captchaEdit.requestFocus();
        // Example: is_exist_mobile 0 shows the password field, and afterTextChanged then requires
        // a valid password. 1 hides it, and the done button sends a null password. The button text
        // updates only on the next edit.
        if(this.fragment.type == 2) {
            try {
                JSONObject data = json.getJSONObject("data");
                int isExistMobile = data.getInt("is_exist_mobile");
                if(isExistMobile == 0) {
                    this.fragment.passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    this.fragment.passwordLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                AppLogger.error(this, e.toString());
            }
        }

    }
}
