/*
 * Routes BoxRequest results back to BoxFragment. Every outcome hides the loading indicator, an
 * error shows a fixed toast text, and a success is posted to the fragment's handler for parsing.
 */
package unnamed;

import android.os.Message;

import org.json.JSONObject;

class BoxRequestCallback implements ResponseCallback {

    final BoxFragment fragment;

    BoxRequestCallback(BoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponseError(int code, JSONObject response) {
        fragment.hideLoading();
        fragment.showToastText("网络请求失败");
    }

    @Override
    public void onResponseFinished() {
        fragment.hideLoading();
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        fragment.hideLoading();
        // Posting through the handler makes BoxHandler parse the response on its looper thread.
        Message msg = fragment.handler.obtainMessage();
        msg.obj = response;
        fragment.handler.sendMessage(msg);
    }

}
