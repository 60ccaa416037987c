/*
 * Carries the photo bytes, the completion handler and the options from ImageUploader.upload until
 * the token reply arrives. It then passes them, with the token, to the owner's UploadManager.
 */
package unnamed;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/**
 * Turns a token response into the actual upload. Both failure paths report callback.complete(null,
 * info, null) with an invalid-token info, and the options are not used on them.
 */
class UploadResponseHandler implements ResponseCallback {
    final ImageUploader owner;
    final byte[] imageBytes;
    final UpCompletionHandler callback;
    final UploadOptions options;

    UploadResponseHandler(ImageUploader uploader, byte[] data, UpCompletionHandler callback, UploadOptions options) {
        this.owner = uploader;
        this.imageBytes = data;
        this.callback = callback;
        this.options = options;
    }

    @Override
    public void onResponseError(int statusCode, JSONObject response) {
        this.callback.complete(null, ResponseInfo.invalidToken("no upload token: " + statusCode), null);
    }

    @Override
    public void onResponseSuccess(JSONObject response) {
        try {
            // Expects a reply shaped like {"data":{"token":...}}; a missing field throws and goes
            // to the catch.
            JSONObject data = response.getJSONObject("data");
            String token = data.getString("token");
            // The key argument is null; an exception here, for example from a null client, also
            // ends in the catch below.
            this.owner.client.put(this.imageBytes, null, token, this.callback, this.options);
        } catch (Exception e) {
            AppLogger.error(this.owner, e.toString());
            this.callback.complete(null, ResponseInfo.invalidToken(e.toString()), null);
        }

    }

    @Override
    public void onResponseFinished() {
    }
}
