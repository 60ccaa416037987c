/*
 * Checks what the app does with the stored user when it starts, against the test backend.
 * restart() resets app state, builds a new SSJContext for the application and waits for the user
 * that start-up produces. Tests can therefore compare the user from before and after a simulated
 * restart. The cases are a first start, a later start, a signed-in user refreshed from the server,
 * and a session the server rejects.
 */
package net.tortador.lanatus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAboutActivity;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.model.SSJAddress;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AddressManager;
import unnamed.ResponseCallback;
import unnamed.UserApi;

/** The start-up user flow against the backend replacement. */
public class StartUpTest extends AppTestCase {

    /** What a new start of the app does with the stored user: a fresh SSJContext. */
    private static SSJUser restart() {
        TestSupport.resetApp();
        // A new SSJContext on the same application runs the start-up path again on whatever user
        // was stored.
        SSJContext.shareInstance(RuntimeEnvironment.getApplication());
        return TestSupport.awaitUser();
    }

    @Test
    public void theFirstStartRegistersATourist() {
        SSJUser me = TestSupport.awaitUser();
        // A first start must give a positive uid, a token, the session the backend holds for that
        // uid, and the same uid in storage.
        assertTrue(me.uid > 0);
        assertNotNull(me.token);
        assertEquals(SSJEnum.UserIdentity.Tourist, me.getIdentity());
        assertEquals(TestSupport.backend().sessionOf(me.uid), me.session);
        assertEquals(me.uid, SSJUser.loadCurrent(RuntimeEnvironment.getApplication()).uid);
    }

    @Test
    public void aLaterStartKeepsTheStoredTourist() {
        SSJUser first = TestSupport.awaitUser();
        SSJUser me = restart();
        // The same uid after restart shows that the stored tourist was kept and no new one was
        // registered.
        assertEquals(first.uid, me.uid);
        assertEquals(SSJEnum.UserIdentity.Tourist, me.getIdentity());
        assertEquals(TestSupport.backend().sessionOf(me.uid), me.session);
    }

    @Test
    public void aRegisteredUserIsRefreshedAndItsAddressesLoaded() {
        final SSJUser me = TestSupport.signInNewUser();
        final boolean[] done = {false};
        Map<String, String> changes = new HashMap<String, String>();
        changes.put("nickname", "fromserver");
        // The server copy of the nickname becomes fromserver.
        UserApi.updateUser(changes, TestSupport.finished(done));
        TestSupport.idleUntil("profile saved", TestSupport.flag(done));
        // The flag is reused, so it is cleared before the second request.
        done[0] = false;
        SSJAddress address = new SSJAddress();
        address.recipient = "Li";
        address.mobile = me.mobile;
        address.address = "1 Road";
        address.province = 110000;
        address.city = 110100;
        address.district = 110101;
        UserApi.addAddress(address, TestSupport.finished(done));
        TestSupport.idleUntil("address added", TestSupport.flag(done));
        // The local copy is set to stale and saved, so only a refresh from the server can bring
        // back fromserver.
        me.nickname = "stale";
        me.save();

        restart();
        // Both the refreshed nickname and the one address loaded into AddressManager must arrive
        // after restart.
        TestSupport.idleUntil("the refreshed user and addresses", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "fromserver".equals(TestSupport.me().nickname)
                        && AddressManager.getInstance().getAddressList().size() == 1;
            }
        });
        assertTrue(TestSupport.me().isAuthReal());
        assertEquals("Li", AddressManager.getInstance().getAddressList().get(0).recipient);
    }

    @Test
    public void aStaleSessionClearsTheUserAndOpensSignIn() {
        Robolectric.buildActivity(SSJAboutActivity.class).setup();
        SSJUser me = TestSupport.signInNewUser();
        // The session is changed only locally, so the server refuses the next request made with
        // it.
        me.session = "stale-session";
        final int[] code = {0};
        UserApi.getUnreadNoticeNums(new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
            }

            @Override
            public void onResponseError(int error, JSONObject body) {
                code[0] = error;
            }

            @Override
            public void onResponseFinished() {
            }
        });
        TestSupport.idleUntil("the refusal", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // 0 means no error has arrived yet.
                return code[0] != 0;
            }
        });
        // The refusal must carry -10005, after which the user is no longer really signed in and
        // the application starts the sign-in screen.
        assertEquals(-10005, code[0]);
        assertFalse(TestSupport.me().isAuthReal());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SSJAuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
