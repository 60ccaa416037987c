package unnamed;

import android.webkit.ValueCallback;

import com.google.gson.Gson;

class ValueCallbackAdapter implements ValueCallback
{
    final JsBridge owner;
    final JsBridge.StringResultListener callback;

    ValueCallbackAdapter(JsBridge owner, JsBridge.StringResultListener callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    public void handleResult(String value)
    {
        // Without a listener the result is ignored.
        if (callback != null) {
            String jsonString = value;
            // 去掉外层引号及转义反斜杠
            if (jsonString != null && jsonString.startsWith("\"") && jsonString.endsWith("\"")) {
                // The value is a JSON string literal: "{\"a\":\"x\\\\y\"}" in quotes becomes
                // {"a":"x\\y"}, with escapes inside string values kept.
                jsonString = new Gson().fromJson(jsonString, String.class);
            }
            callback.onResult(jsonString);
        }
    }

    @Override
    public void onReceiveValue(Object value)
    {
        // This assumes the WebView delivers a String. Any other type fails the cast.
        handleResult((String) value);
    }
}
