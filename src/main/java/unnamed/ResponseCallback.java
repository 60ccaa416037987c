/*
 * Receives each request's outcome: a success or an error report, then onResponseFinished.
 */
package unnamed;

import org.json.JSONObject;

public interface ResponseCallback {
  public void onResponseSuccess(JSONObject json);
  public void onResponseError(int connectionError, JSONObject errbody);
  public void onResponseFinished();
}
