/*
 * Wraps a value answered for a JavaScript request in a JsMessage tagged with that request's key,
 * and sends it back through the owning bridge.
 */
package unnamed;

class JsValueCallback implements JsBridge.JsResponse
{

    final JsBridge owner;
    final String key;

    JsValueCallback(JsBridge owner, String key)
    {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onValue(Object value)
    {
        JsBridge.JsMessage message = owner.new JsMessage();
        message.key = key;
        message.value = value;
        owner.respondToJs(message);
    }
}
