/*
 * Sends one API call: the path in RequestParams is appended to the base address, the params are
 * converted (adding common fields and, for a signed-in user, a signature), and the async client
 * sends them with a handler that passes the JSON result to the callback.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;

public class ApiRequester extends AsyncHttpClient {
  public static String LOG_TAG = "AsyncHttpClient";

  /**
   * The API host; the system property lanatus.api.base points it elsewhere (a test server).
   */
  public static String getBaseUrl() {
    return System.getProperty("lanatus.api.base", "https://api.app.example/");
  }

  public void execute(final RequestParams requestParams, final ResponseCallback callback) {

    String url = getBaseUrl() + requestParams.apiName;

    AppLogger.info(LOG_TAG,  url);

    JsonResponseHandler jsonHandler = new JsonResponseHandler(this, callback);

    AppLogger.debug(LOG_TAG, "Request: " + requestParams.toString());

    com.loopj.android.http.RequestParams params = requestParams.toRequestParams();

    AppLogger.debug(LOG_TAG, "Parameters : " + params.toString());

    setTimeout(25000);
    // Only GET and POST are sent; any other method sends nothing, so no callback runs.
    switch (requestParams.method) {
      case GET:
        get(url, params, jsonHandler);
        break;
      case POST:
        post(url, params, jsonHandler);
        break;
      default:
        break;
    }
  }
}
