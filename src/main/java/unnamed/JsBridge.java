/*
 * Request entries arrive as one JSON string. Each entry reaches the handler with a JsValueCallback
 * that carries its key. Answers are sent back by running JsBridge.onResponse with a key/value
 * object in the WebView.
 */
package unnamed;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page-to-app calls: the page's queued requests, a JSON array of {key, value}, go to the
 * JsRequestHandler, and each answer goes back to the page under its request's key.
 */
public class JsBridge {

    public interface JsResponse {
        void onValue(Object value);
    }

    public interface StringResultListener {
        void onResult(String value);
    }

    class JsMessage {
        String key;
        Object value;
    }

    private WebView webView;
    private JsRequestHandler handler;

    public JsBridge(WebView webView, JsRequestHandler handler) {
        this.webView = webView;
        this.handler = handler;
        // The page's own script, including its JsBridge.onResponse receiver, runs only with
        // JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    void respondToJs(String queue) {
        try {
            // A malformed queue, or an entry that is not an object, throws and ends the loop.
            // Entries before it have already been handled, and later ones are dropped with only a
            // log line.
            JSONArray requests = new JSONArray(queue);
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                // opt returns null for a missing value, so the handler can receive null data.
                handler.onRequest(request.opt("value"), new JsValueCallback(this, request.optString("key")));
            }
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
        }
    }

    void respondToJs(JsMessage message) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("key", message.key);
            answer.put("value", message.value);
        } catch (JSONException e) {
            AppLogger.error(this, e.toString());
            return;
        }
        // The JSON object text becomes the call's argument literal. No result callback is passed
        // because nothing is read back.
        webView.evaluateJavascript("JsBridge.onResponse(" + answer.toString() + ")", null);
    }
}
