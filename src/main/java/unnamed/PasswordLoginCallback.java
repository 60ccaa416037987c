/*
 * Handles the login reply for LoginFragment. It hides the loading dialog when the request finishes
 * and shows the same error toast for any error code. On success it shows a toast, stores the user
 * from "data" through SSJContext and finishes the activity after 300 ms.
 */
package unnamed;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordLoginCallback implements ResponseCallback {

    final LoginFragment fragment;

    PasswordLoginCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponseFinished() {
        this.fragment.hideLoading();
    }

    public void onResponseError(int errorCode, JSONObject json) {
        this.fragment.showToast(R.string.login_error);
    }

    /**
     * If "data" is missing the exception is only logged, so the activity stays open after the
     * success toast.
     */
    public void onResponseSuccess(JSONObject json) {
        this.fragment.showToast(R.string.login_success);

        try {
            JSONObject data = json.getJSONObject("data");
            SSJContext.shareInstance(this.fragment.getActivity()).setMeFromJson(data);
            this.fragment.finishDelayed(300);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
        }

    }
}
