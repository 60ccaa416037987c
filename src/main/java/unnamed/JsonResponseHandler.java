/*
 * Turns an HTTP reply into ResponseCallback calls: a received body is decoded as UTF-8 JSON and
 * routed by its code field, while transport failures pass on the HTTP status and any JSON body.
 * Both paths end with onResponseFinished when a callback is set.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import android.util.Log;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.core.SSJContext;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseHandler extends AsyncHttpResponseHandler {
  final ApiRequester client;
  final ResponseCallback callback;

  JsonResponseHandler(ApiRequester client, ResponseCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
    String s = null;

    try {
      s = new String(binaryData, "UTF-8");

      final JSONObject json = new JSONObject(s);

      int code = json.getInt("code");

      // Code 0 is success; every other value goes to onResponseError with that code and the whole
      // JSON.
      if (code == 0) {
        if (callback != null) {
          callback.onResponseSuccess(json);
        }
      } else {

        // For this code the current user is dropped and login is opened first, and then the error
        // is still reported.
        if (code == -10005) { // Session 失败
          // 清空用户
          SSJContext.getsShareInstance().setMe(null);
          SSJBaseActivity.currentActivity.startLoginActivity();
          // 弹回到登录界面
        }

        if (callback != null) {
          callback.onResponseError(code, json);
        }
      }
    } catch (Exception e) {
      // JSON parse error
      AppLogger.error(e, "stack");
      // Any exception above, from decoding, parsing, a missing code or the callbacks themselves,
      // becomes a 502 error with a small JSON body.
      try {
        JSONObject errorJson = new JSONObject();

        errorJson.put("error", "Response NOT JSON");

        if (callback != null) {
          callback.onResponseError(HttpStatus.CODE_BAD_GATEWAY, errorJson);
        }
      } catch (JSONException ex) {
        Log.d(ApiRequester.LOG_TAG, e.toString());
      }
    }

    // Runs after either report, giving callers one place to finish.
    if (callback != null) {
      callback.onResponseFinished();
    }

  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

    Log.d(ApiRequester.LOG_TAG, "Error");

    try {
      // No reply at all (a network error) is reported as an error with an empty body.
      String s = binaryData == null ? "{}" : new String(binaryData, "UTF-8");

      Log.i(ApiRequester.LOG_TAG, "data: " + s);

      JSONObject json = new JSONObject(s);

      if (callback != null) {
        callback.onResponseError(statusCode, json);
      }
    }  catch (JSONException e) {
      // A body that is not JSON is reported with the HTTP status and a null JSON object.
      if (callback != null) {
        callback.onResponseError(statusCode, null);
      }
    } catch (Exception e) {
      // Other exceptions are only logged, so no error report is made, though onResponseFinished
      // still runs.
      AppLogger.error(this, e.toString());
    }

    if (callback != null) {
      callback.onResponseFinished();
    }

  }
}
