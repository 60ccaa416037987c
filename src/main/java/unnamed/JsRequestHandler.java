package unnamed;

/**
 * Answers one request from the page through the given response.
 */
public interface JsRequestHandler {
    void onRequest(Object data, JsBridge.JsResponse response);
}
