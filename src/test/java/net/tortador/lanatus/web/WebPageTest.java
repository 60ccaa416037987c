package net.tortador.lanatus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 11 job 1: a web page, its ssj:// links, back and reload. */
public class WebPageTest extends AppTestCase {

    public static SSJWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "page");
        return Robolectric.buildActivity(SSJWebViewActivity.class, intent).setup().get();
    }

    static WebView webView(SSJWebViewActivity activity) {
        // The WebView is expected to be the first child of detailView; if the layout changes, this
        // cast or index breaks.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.detailView)).getChildAt(0);
    }

    /** What the page does when it follows a link. */
    public static void follow(SSJWebViewActivity activity, String url) {
        WebView view = webView(activity);
        // A true result means the activity's client handled the URL itself; every link followed
        // here, even plain http, must be consumed this way.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void pageLoadsAndItsLinksAreHandled() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open("app.example/topic.html");
        assertEquals("http://app.example/topic.html", shadowOf(webView(activity)).getLastLoadedUrl());

        // The target sits percent-encoded in the url parameter and must reach the new activity's
        // "url" extra decoded.
        follow(activity, "ssj://tortador?url=http%3A%2F%2Fapp.example%2Fnext.html");
        // The shadow hands out the intent the link started; null here would mean nothing was
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSJWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://app.example/next.html", next.getStringExtra("url"));

        // the page tells what to share; the share button then opens the sheet
        View share = activity.mActionBar.getRightItem();
        assertEquals(View.GONE, share.getVisibility());
        // Uri.encode keeps the JSON's braces, quotes and colons inside one query value.
        follow(activity, "ssj://invoke?method=:ready&params=" + android.net.Uri.encode("{\"title\":\"T\",\"content\":\"C\",\"url\":\"http://app.example/s\"}"));
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareView).getVisibility());

        // a plain link loads in place; with history the close button shows and back walks back
        View close = activity.findViewById(R.id.action_bar_close_btn);
        // (the test web view keeps no history of its own)
        shadowOf(webView(activity)).pushEntryToHistory("http://app.example/topic.html");
        // Runs the client's page-start and page-finish callbacks, with one history entry already
        // present.
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks();
        follow(activity, "http://app.example/second.html");
        // The second entry is pushed by hand after the link is followed, standing in for the load
        // that the link triggers.
        shadowOf(webView(activity)).pushEntryToHistory("http://app.example/second.html");
        // Runs the work posted to the main looper, so the second load and the close button update
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.example/second.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, close.getVisibility());
        // With history present, back must call goBack exactly once and leave the activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
    }
}
