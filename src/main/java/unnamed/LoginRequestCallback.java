/*
 * Handles the phone-and-captcha login for RegisterLoginFragment. On success it stores the returned
 * user in SSJContext and calls finishDelayed(300). On error it shows one fixed message whatever
 * the code.
 */
package unnamed;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRequestCallback implements ResponseCallback {

    final RegisterLoginFragment fragment;

    LoginRequestCallback(RegisterLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponseFinished() {
        fragment.hideLoading();
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        fragment.showToast(R.string.login_success);
        // The success toast is shown before parsing, so a missing "data" object is only logged and
        // the screen stays open.
        try {
            JSONObject userJSON = response.getJSONObject("data");
            SSJContext context = SSJContext.shareInstance(fragment.getActivity());
            context.setMeFromJson(userJSON);
            fragment.finishDelayed(300);
        } catch (JSONException ex) {
            AppLogger.error(this, ex.toString());
        }
    }

    @Override
    public void onResponseError(int code, JSONObject response) {
        fragment.showToast(R.string.captcha_login_error);
    }
}
