package net.tortador.lanatus.signin;

import static net.tortador.lanatus.signin.Screens.view;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Issue 6 job 5: the WeChat button sends a sign-in request through the served WeChat SDK. */
public class WeChatSignInTest extends AppTestCase {

    @Test
    public void theWeChatButtonSendsTheRequestThroughTheSdk() {
        TestSupport.awaitUser();
        SSJAuthActivity activity = Robolectric.buildActivity(SSJAuthActivity.class).setup().get();
        ShadowLog.clear();
        view(activity, R.id.wechat_login_button).performClick();

        // no WeChat app here, so the SDK refuses to pass the request on
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent |= item.tag.equals("MicroMsg.SDK.WXApiImplV10") && item.msg.startsWith("sendReq");
        }
        assertTrue(sent);
        assertFalse(activity.isFinishing());
        assertFalse(TestSupport.me().isAuthReal());
    }
}
