/*
 * Turns the outcome of the captcha request into a toast on RegisterLoginFragment: a confirmation
 * on success, and on error a message chosen by the response code.
 */
package unnamed;

import net.tortador.lanatus.R;

import org.json.JSONObject;

class CaptchaRequestCallback implements ResponseCallback {

    final RegisterLoginFragment fragment;

    CaptchaRequestCallback(RegisterLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponseFinished() {
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        fragment.showToast(R.string.captcha_has_send);
    }

    @Override
    public void onResponseError(int code, JSONObject response) {
        String text;
        // -20000, -10003 and -10004 map to the mobile-format, captcha-error and user-exists
        // strings, -10008 maps to a fixed text, and any other code gets a generic fixed text.
        switch (code) {
            case -20000:
                text = fragment.getResources().getString(R.string.mobile_format_error);
                break;
            case -10008:
                text = "请求过于频繁";
                break;
            case -10003:
                text = fragment.getResources().getString(R.string.captcha_error);
                break;
            case -10004:
                text = fragment.getResources().getString(R.string.user_is_exist);
                break;
            default: {
                text = "获取验证码失败，请稍后重试";
            }
        }
        fragment.showToastText(text);
    }
}
