/*
 * Wraps one code-built WebView in a FrameLayout and exposes only the calls its host needs. Every
 * link the page follows goes to SSJWebActionHandler instead of loading directly. The handler's
 * share requests and each finished page go out through the delegate. The delegate is checked when
 * each event fires, so it may be set or cleared at any time, and a null delegate silently drops
 * them. After release the WebView is destroyed, so no other method should be called on this view.
 */
package net.tortador.lanatus.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import net.tortador.lanatus.core.SSJWebActionHandler;

/**
 * The page view of SSJWebViewActivity: a WebView whose links go through SSJWebActionHandler.
 */
public class SSJWebView extends FrameLayout {

    /**
     * Host callbacks; both are invoked only while a delegate is set.
     */
    public interface WebViewDelegate {
        void onShareReady(String title, String content, String url);

        void onPageFinished(SSJWebView view, String url);
    }

    private WebView webView;
    private SSJWebActionHandler actionHandler;
    private WebViewDelegate delegate = null;

    public SSJWebView(Context context) {
        this(context, null);
    }

    public SSJWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Share requests found by the handler are passed on to the delegate, if any.
        actionHandler = new SSJWebActionHandler(webView, context, new SSJWebActionHandler.ShareCallback() {
            @Override
            public void onShare(String title, String content, String url) {
                if (delegate != null) {
                    delegate.onShareReady(title, content, url);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ssj:// links run their action; any other link loads in this view.
                actionHandler.urlHandler(view, url, (Activity) getContext());
                // Returning true keeps WebView from loading the URL itself, so every navigation
                // goes through the handler.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (delegate != null) {
                    // The wrapper, not the inner WebView, is handed out, so hosts only use this
                    // class's API.
                    delegate.onPageFinished(SSJWebView.this, url);
                }
            }
        });
    }

    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public void reloadPage() {
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public boolean canNavigateBack() {
        return webView.canGoBack();
    }

    public void navigateBack() {
        webView.goBack();
    }

    public void resume() {
        webView.onResume();
    }

    public void release() {
        // The WebView is detached from the layout before it is destroyed.
        removeView(webView);
        webView.destroy();
    }

    /**
     * Nothing this view starts waits for a result, so there is nothing to hand on.
     */
    public void handleActivityResult() {
    }
}
