/*
 * Turns a raw async HTTP response into ResponseCallback calls. A success body is decoded as UTF-8
 * JSON for onResponseSuccess, a failure body is parsed for onResponseError with the status code,
 * and onResponseFinished follows in both cases; with a null callback nothing is done.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

final class FaceDetectHandler extends AsyncHttpResponseHandler {

    final ResponseCallback callback;
	FaceDetectHandler(ResponseCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				if (callback != null) {

					try {
						String jsonString = new String(binaryData, "UTF-8");
						JSONObject json = new JSONObject(jsonString);
						callback.onResponseSuccess(json);
					} catch (Exception e) {
						// A body that does not parse becomes an error with code -1 and no payload.
						callback.onResponseError(-1,
								null);
						AppLogger.error(e.toString());
					}

					callback.onResponseFinished();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				if (callback == null) {
					return;
				}
				try {
					String jsonString = new String(binaryData);
					JSONObject json = new JSONObject(jsonString);
					callback.onResponseError(statusCode, json);
				} catch (Exception e) {
					callback.onResponseError(statusCode, null);
					AppLogger.error(e.toString());
				}

				callback.onResponseFinished();
			}
		}
