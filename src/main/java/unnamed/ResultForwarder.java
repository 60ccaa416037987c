/*
 * Passes a string result back to JavaScript through the owning bridge, dropping null and empty
 * results.
 */
package unnamed;

class ResultForwarder implements JsBridge.StringResultListener
{

    final JsBridge owner;

    ResultForwarder(JsBridge owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(String value)
    {
        if (value != null && value.length() != 0) {
            owner.respondToJs(value);
        }
    }
}
