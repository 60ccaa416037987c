package net.tortador.lanatus.web;

import static net.tortador.lanatus.web.WebPageTest.follow;
import static net.tortador.lanatus.web.WebPageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJCommentActivity;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 11 job 1: the ssj:// actions a page uses, back at the task root, reload after sign-in. */
public class WebActionTest extends AppTestCase {

    private static final String PAGE = "http://app.example/topic.html";

    private static String invoke(String method, String params) {
        return "ssj://invoke?method=:" + method + "&params=" + Uri.encode(params);
    }

    @Test
    public void taobaoLinksOpenThePageOrTheItem() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // A url parameter is opened as an ACTION_VIEW intent for that exact address.
        follow(activity, "ssj://taobao?url=" + Uri.encode("http://h5.m.taobao.com/a.html"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://h5.m.taobao.com/a.html", page.getDataString());

        // A taoke id instead becomes the item.taobao.com item URL carrying that id.
        follow(activity, "ssj://taobao?taoke=520000000001");
        assertEquals("https://item.taobao.com/item.htm?id=520000000001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareLinksShareAtOnceOrOpenTheSheet() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // scene=2 shares at once through Weibo, with the page URL in the share bundle.
        follow(activity, "ssj://share?scene=2&title=T&content=C&url=" + Uri.encode(PAGE));
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(WBAuthActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals(PAGE, weibo.getBundleExtra("share").getString("url"));

        // a link without a scene shares nothing
        follow(activity, "ssj://share?title=T&content=C&url=" + Uri.encode(PAGE));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // scene -1 hands the page's text to the screen's share button and opens the sheet
        assertEquals(View.GONE, activity.mActionBar.getRightItem().getVisibility());
        // The share button starts hidden, so its showing after this link comes from the link.
        follow(activity, "ssj://share?scene=-1&title=T&content=C&url=" + Uri.encode(PAGE));
        assertEquals(View.VISIBLE, activity.mActionBar.getRightItem().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareView).getVisibility());

        // an unknown action does nothing
        follow(activity, invoke("nothing", "{}"));
        // An unknown method must neither start anything nor close the page.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithSceneOneClosesWithResultOne() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // Back with scene 1 finishes the page with result code 1, the result the mood scan answers
        // by closing itself.
        follow(activity, invoke("back", "{\"scene\":1}"));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void buyOpensTheOrderScreenWithTheItem() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // item_id is sent as a string and the prices as numbers; the order screen gets one
        // SSJOrderGoods whose item_id reads 3 and whose title is kept.
        follow(activity, invoke("buy", "{\"item_id\":\"3\",\"item_title\":\"Tea\",\"item_price\":1990,"
                + "\"item_high_price\":2990,\"item_img_urls\":\"http://app.example/tea.jpg\",\"buy_scene\":2}"));
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSJCreateOrderActivity.class.getName(), order.getComponent().getClassName());
        // buy_scene 2 arrives as the KEY_SCENE extra; the 0 default makes a missing extra fail.
        assertEquals(2, order.getIntExtra(SSJCreateOrderActivity.KEY_SCENE, 0));
        @SuppressWarnings("unchecked")
        List<SSJOrderGoods> goods = (List<SSJOrderGoods>) order.getSerializableExtra(SSJCreateOrderActivity.KEY_GOODS);
        assertEquals(1, goods.size());
        assertEquals(3, goods.get(0).item.item_id);
        assertEquals("Tea", goods.get(0).item.item_title);
    }

    @Test
    public void collectAndDiscollectReachTheServer() {
        TestSupport.signInNewUser();
        SSJWebViewActivity activity = open(PAGE);
        final List<Bundle> changes = new ArrayList<Bundle>();
        // Records the extras of every local broadcast with action 2, so each collect change can be
        // inspected.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent.getExtras());
            }
        }, new IntentFilter("2"));

        follow(activity, invoke("collect", "{\"collect_type\":2,\"collect_id\":3}"));
        // The server round trip is asynchronous; the first change must carry id 3 and liked true.
        TestSupport.idleUntil("collected", count(changes, 1));
        assertEquals(3L, changes.get(0).getLong("id"));
        assertTrue(changes.get(0).getBoolean("liked"));

        follow(activity, invoke("discollect", "{\"collect_type\":2,\"collect_id\":3}"));
        // Waiting for a second bundle makes sure the discollect change is the one checked, and it
        // reports liked false.
        TestSupport.idleUntil("collect cancelled", count(changes, 2));
        assertFalse(changes.get(1).getBoolean("liked"));
    }

    @Test
    public void commentOpensTheCommentScreenAndCopyFillsTheClipboard() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // feed_id is passed on unchanged as a string extra.
        follow(activity, invoke("comment", "{\"feed_id\":\"f42\"}"));
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSJCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("f42", comment.getStringExtra("feed_id"));

        follow(activity, invoke("copy", "{\"copytext\":\"a code\"}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a code", clipboard.getText().toString());
        // The toast text is compared exactly, including its leading and trailing spaces.
        assertEquals(" 复制成功 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAtTheTaskRootOpensTheMainScreen() {
        TestSupport.awaitUser();
        SSJWebViewActivity activity = open(PAGE);
        // A freshly opened page is its task's root, so back starts the main screen.
        activity.onBackPressed();
        assertEquals(SSJMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the page closes, so back in the main screen leaves the app; the bar's back does the same
        assertTrue(activity.isFinishing());
        SSJWebViewActivity barBack = open(PAGE);
        // The action bar's back path is called directly with a null view and must act like the
        // system back.
        barBack.onBackClick(null);
        assertEquals(SSJMainActivity.class.getName(), shadowOf(barBack).getNextStartedActivity().getComponent().getClassName());
        assertTrue(barBack.isFinishing());

        // below another screen, back just closes the page
        SSJWebViewActivity below = open(PAGE);
        // Marking the page as not the task root puts another screen below it.
        shadowOf(below).setIsTaskRoot(false);
        below.onBackPressed();
        assertTrue(below.isFinishing());
        assertEquals(null, shadowOf(below).getNextStartedActivity());
    }

    @Test
    public void thePageReloadsAfterSignIn() {
        TestSupport.awaitUser();
        final SSJWebViewActivity activity = open(PAGE);
        // Idles 1.1 seconds first to show that opening the page causes no reload by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, shadowOf(WebPageTest.webView(activity)).getReloadInvocations());

        // Signing in another user must make the already open page reload its web view.
        TestSupport.signInNewUser();
        TestSupport.idleUntil("reload", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(WebPageTest.webView(activity)).getReloadInvocations() > 0;
            }
        });
    }

    /**
     * A condition that holds once the list has at least n bundles; at least rather than exactly,
     * so an extra broadcast cannot stall the wait.
     */
    private static BooleanSupplier count(final List<Bundle> list, final int n) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.size() >= n;
            }
        };
    }
}
