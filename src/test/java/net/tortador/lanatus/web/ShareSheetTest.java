/*
 * Walks the web screen's share sheet through each of its buttons. One helper opens the test page,
 * tells it the page is ready with a title, text and URL, and opens the sheet from the action bar's
 * right item. A second helper taps one button and checks that the sheet hides. The WeChat buttons
 * are checked by the intent sent to a fake installed WeChat package, and Weibo and QQ by the auth
 * activities started and the lines their SDKs log. Close and copy are checked by what is or is not
 * started and by the clipboard.
 */
package net.tortador.lanatus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.socials.qqapi.QQAuthActivity;
import net.tortador.lanatus.socials.wbapi.WBAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Issue 11 job 2: the share sheet's targets. */
public class ShareSheetTest extends AppTestCase {

    private static final String URL = "http://app.example/topic.html";

    /** A web screen whose page is ready to share, with its sheet open. */
    private static SSJWebViewActivity sheet() {
        SSJWebViewActivity activity = WebPageTest.open(URL);
        // The ready call passes title T, content C and the page URL as JSON; these are the values
        // every target below must carry.
        WebPageTest.follow(activity, "ssj://invoke?method=:ready&params="
                + Uri.encode("{\"title\":\"T\",\"content\":\"C\",\"url\":\"" + URL + "\"}"));
        // Clicks the action bar's right item to show the sheet.
        activity.mActionBar.getRightItem().performClick();
        return activity;
    }

    private static void tap(SSJWebViewActivity activity, int id) {
        View shareView = activity.findViewById(R.id.shareView);
        // The sheet must be showing before the tap, and after 400 ms of main-looper time it must
        // be GONE.
        assertEquals(View.VISIBLE, shareView.getVisibility());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, shareView.getVisibility());
    }

    /** A WeChat client the served SDK accepts: its package signed with WeChat's certificate. */
    private static void installWeChat() throws Exception {
        // The signature is copied from the SDK's own private constant by reflection, so the
        // installed package carries exactly what the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void eachTargetSharesThePage() throws Exception {
        TestSupport.awaitUser();
        installWeChat();
        // Button index equals the WeChat scene: weixin 0, timeline 1, favourite 2; each round
        // opens a fresh screen and sheet.
        int[] buttons = {R.id.weixin, R.id.timeline, R.id.favourite};
        for (int scene = 0; scene < 3; scene++) {
            SSJWebViewActivity activity = sheet();
            tap(activity, buttons[scene]);
            Intent toWeChat = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            // The -1 default makes a missing scene extra fail the comparison.
            assertEquals(scene, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(URL, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        }

        SSJWebViewActivity activity = sheet();
        tap(activity, R.id.sina);
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(WBAuthActivity.class.getName(), weibo.getComponent().getClassName());
        // Weibo sharing goes through WBAuthActivity with action share and the page data in the
        // share bundle.
        assertEquals("share", weibo.getAction());
        Bundle data = weibo.getBundleExtra("share");
        assertEquals("T", data.getString("title"));
        assertEquals("C", data.getString("content"));
        assertEquals(URL, data.getString("url"));
        PackageInfo client = new PackageInfo();
        client.packageName = "com.sina.weibo";
        // A com.sina.weibo package is installed before WBAuthActivity runs, and the log is
        // cleared, so only this run's lines are checked for the text C followed by the URL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        ShadowLog.clear();
        Robolectric.buildActivity(WBAuthActivity.class, weibo).setup().get();
        assertTrue(logged("WeiboShareSDK", "text \"C " + URL + "\""));

        activity = sheet();
        tap(activity, R.id.qq);
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQAuthActivity.class.getName(), qq.getComponent().getClassName());
        ShadowLog.clear();
        // Running the QQ activity must log T / C / URL, and the activity later finishes by itself.
        final QQAuthActivity qqScreen = Robolectric.buildActivity(QQAuthActivity.class, qq).setup().get();
        assertTrue(logged("Tencent", "share to QQ: T / C / " + URL));
        TestSupport.idleUntil("QQ share done", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return qqScreen.isFinishing();
            }
        });

        // closing the sheet shares nothing
        activity = sheet();
        tap(activity, R.id.close);
        // Close hides the sheet without starting anything.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity = sheet();
        tap(activity, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the page URL on the clipboard.
        assertEquals(URL, clipboard.getText().toString());
    }

    /**
     * True when any log line has exactly this tag and contains the text; callers clear the log
     * first, so earlier lines cannot match.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
