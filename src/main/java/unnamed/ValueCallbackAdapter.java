package unnamed;

import android.webkit.ValueCallback;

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
                jsonString = jsonString.substring(1, jsonString.length() - 1);
                // Every backslash is removed, including ones inside string values: "{\"a\":1}" in
                // quotes becomes {"a":1}.
                jsonString = jsonString.replaceAll("\\\\", "");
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
