package unnamed;

import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * Turns a token response into the actual upload. Both failure paths report callback.complete(null,
 * null, null), and finishListener is not called on them.
 */
class UploadResponseHandler implements ResponseCallback {
    final ImageUploader owner;
    final byte[] imageBytes;
    final UpCompletionHandler callback;
    final UploadFinishListener listener;

    UploadResponseHandler(ImageUploader uploader, byte[] data, UpCompletionHandler callback, UploadFinishListener listener) {
        this.owner = uploader;
        this.imageBytes = data;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onResponseError(int statusCode, JSONObject response) {
        this.callback.complete(null, null, null);
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        try {
            // Expects {"data":{"token":...}}. A missing field throws JSONException, which is
            // handled below.
            JSONObject data = response.getJSONObject("data");
            String token = data.getString("token");
            // A null key is passed to the client.
            this.owner.client.upload(this.imageBytes, null, token, this.callback, this.listener);
        } catch (Exception e) {
            AppLogger2.error3(this.owner, e.toString());
            this.callback.complete(null, null, null);
        }

    }

    @Override
    public void onResponseFinished() {
    }
}
