/*
 * Binds a WebView and request handler to JsBridge, adding no behavior.
 */
package unnamed;

import android.webkit.WebView;

public class JsWebView extends JsBridge
{
	public JsWebView(WebView webView, JsRequestHandler jsListener)
	{
		super(webView, jsListener);
	}
}
