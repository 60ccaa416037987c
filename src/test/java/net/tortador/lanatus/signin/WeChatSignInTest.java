/*
 * Drives the WeChat sign-in path end to end under Robolectric. A tap on the sign-in screen's
 * WeChat button must reach the WeChat SDK's sendReq. Answers are then injected by launching
 * WXEntryActivity with an intent shaped like WeChat's callback. A cancelled answer leaves the
 * first user in place, a first OK answer leads into binding a new mobile, and a second OK answer
 * for the same openId signs in straight away. Each answer is followed by a pause and resume of the
 * sign-in screen before its state is checked.
 */
package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.awaitFinishing;
import static net.tortador.lanatus.signin.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 6 job 5 and issue 15: the WeChat button sends a sign-in request through the served WeChat
 * SDK; WeChat's answer (played here as WeChat hands it over) binds a new account, then signs in.
 */
public class WeChatSignInTest extends AppTestCase {

    @Test
    public void aWeChatAnswerBindsANewAccountThenSignsInDirectly() {
        int tourist = TestSupport.awaitUser().uid;
        ActivityController<SSJAuthActivity> auth = Robolectric.buildActivity(SSJAuthActivity.class).setup();
        // Clears the log so the sendReq search below only sees lines written after this click.
        ShadowLog.clear();
        view(auth.get(), R.id.wechat_login_button).performClick();

        // no WeChat app here, so the SDK refuses to pass the request on
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Ors over every line, so one matching line anywhere in the log is enough whatever
            // else was logged around it.
            sent |= item.tag.equals("MicroMsg.SDK.WXApiImplV10") && item.msg.startsWith("sendReq");
        }
        assertTrue(sent);

        // A fresh mobile number makes the openId new for this run, so the first OK answer meets an
        // openId no account is bound to yet.
        String openId = "wx" + TestSupport.newMobile();
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, openId);
        // A cancelled answer must not switch users: the uid still equals the one read at the
        // start.
        assertEquals(tourist, TestSupport.me().uid);
        auth.pause().resume();
        // Cancelling leaves the sign-in screen open.
        assertFalse(auth.get().isFinishing());

        answer(BaseResp.ErrCode.ERR_OK, openId);
        // An OK answer for an unbound openId leads into binding a mobile; the helper returns the
        // mobile it bound, which the direct sign-in below must reuse.
        String mobile = Screens.bindNewMobile(auth, "wxsecret");
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals(4, TestSupport.me().user_type);

        // A new sign-in screen, so the second OK answer is seen from a clean start rather than
        // from the screen that did the binding.
        ActivityController<SSJAuthActivity> again = Robolectric.buildActivity(SSJAuthActivity.class).setup();
        answer(BaseResp.ErrCode.ERR_OK, openId);
        again.pause().resume();
        // This time the screen closes by itself with no binding step, and the signed-in user keeps
        // the mobile and user_type from the binding.
        assertTrue(again.get().isFinishing());
        assertEquals(mobile, TestSupport.me().mobile);
        assertEquals(4, TestSupport.me().user_type);
    }

    /** Hands WXEntryActivity a sign-in answer the way WeChat does, and runs it until it closes. */
    private static void answer(int errCode, String openId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.openId = openId;
        // Code follows the openId, so each run's answers differ: openId wxN gives code code-wxN.
        resp.code = "code-" + openId;
        resp.state = "login";
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras, which the intent below carries to
        // the entry activity.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The content, SDK version 1 and package appear both as extras and as the arguments of the
        // call that fills _mmessage_checksum, so they must be changed together.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 1, "com.tencent.mm"));
        // setup runs the entry activity from create to resume with this intent; awaitFinishing
        // then waits until it closes before the caller checks the result.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        awaitFinishing(entry);
    }
}
