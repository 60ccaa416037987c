/*
 * Checks four client rules: the sign RequestParams adds, how JsonResponseHandler routes replies,
 * how SSJUser saves and reloads, and how identity is worked out. Recorder logs callback names in
 * order, so each reply case can assert exactly which of success or error ran and that finished
 * came after it. The signing test rebuilds the sign by hand from the body actually sent. It adds
 * back the session, sorts the pairs, puts method and api name in front and passes the result
 * through PasswordEncoder.encode. The first three tests first obtain the current user through
 * awaitUser, whose uid and session feed the signing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The request sign, the reply paths of JsonResponseHandler, the stored user and its identity. */
public class RequestRulesTest extends AppTestCase {

    /**
     * Each callback appends its name; body and code keep the payload of the last callback that
     * carried one.
     */
    private static class Recorder implements ResponseCallback {
        final List<String> calls = new ArrayList<String>();
        JSONObject body;
        int code;

        @Override
        public void onResponseSuccess(JSONObject json) {
            calls.add("success");
            body = json;
        }

        @Override
        public void onResponseError(int code, JSONObject errbody) {
            calls.add("error");
            this.code = code;
            body = errbody;
        }

        @Override
        public void onResponseFinished() {
            calls.add("finished");
        }
    }

    @Test
    public void theSignCoversMethodPathAndSortedPairsAndTheSessionIsNotSent() throws Exception {
        SSJUser me = TestSupport.awaitUser();
        RequestParams params = new RequestParams();
        params.setApiName("bbs/query_post");
        params.setMethod(HttpMethod.POST);
        params.addParam("zeta", "1");
        params.addParam("alpha", 2);
        // The String cast selects that overload; a null value must drop the pair entirely, as
        // asserted below.
        params.addParam("dropped", (String) null);
        // The body renders as percent-encoded key=value pairs joined by "&", which the loop below
        // splits and decodes.
        String sent = params.toRequestParams().toString();

        List<String> pairs = new ArrayList<String>();
        String sign = null;
        for (String pair : sent.split("&")) {
            if (pair.startsWith("sign=")) {
                // The sign is kept exactly as sent, without decoding.
                sign = pair.substring(5);
            } else {
                pairs.add(java.net.URLDecoder.decode(pair, "UTF-8"));
            }
        }
        assertFalse(sent.contains("session="));
        assertFalse(sent.contains("dropped"));
        // uid is added to the body without being set on params.
        assertTrue(pairs.contains("uid=" + me.uid));
        // The session is part of the signed text even though the body never carries it.
        pairs.add("session=" + me.session);
        // Whole "key=value" strings are sorted, so alpha=2 comes before session=..., uid=... and
        // zeta=1.
        Collections.sort(pairs);
        // Pairs follow method and api name with no separators, e.g.
        // "POSTbbs/query_postalpha=2session=...uid=...zeta=1", plus any other added pairs in their
        // sorted places.
        StringBuilder expected = new StringBuilder("POSTbbs/query_post");
        for (String pair : pairs) {
            expected.append(pair);
        }
        assertEquals(PasswordEncoder.encode(expected.toString()), sign);
    }

    @Test
    public void withoutASessionNothingIsSigned() {
        // Clearing the current user's session must drop both sign and uid; with a session both
        // were present.
        TestSupport.awaitUser().session = null;
        String sent = new RequestParams().toRequestParams().toString();
        assertFalse(sent.contains("sign="));
        assertFalse(sent.contains("uid="));
    }

    @Test
    public void replyPathsReachTheRightCallbacks() throws Exception {
        TestSupport.awaitUser();
        Recorder ok = new Recorder();
        new JsonResponseHandler(new ApiRequester(), ok).onSuccess(200, null, "{\"code\":0,\"data\":{}}".getBytes("UTF-8"));
        // Every reply path ends with exactly one of success or error, followed by finished.
        assertEquals("[success, finished]", ok.calls.toString());

        Recorder other = new Recorder();
        // A well-formed reply with a non-zero code goes to onResponseError, and that code becomes
        // the error code.
        new JsonResponseHandler(new ApiRequester(), other).onSuccess(200, null, "{\"code\":-10003}".getBytes("UTF-8"));
        assertEquals("[error, finished]", other.calls.toString());
        assertEquals(-10003, other.code);

        Recorder notJson = new Recorder();
        // A 200 body that is not JSON is reported as CODE_BAD_GATEWAY.
        new JsonResponseHandler(new ApiRequester(), notJson).onSuccess(200, null, "<html>".getBytes("UTF-8"));
        assertEquals("[error, finished]", notJson.calls.toString());
        assertEquals(HttpStatus.CODE_BAD_GATEWAY, notJson.code);

        Recorder failed = new Recorder();
        // A failure whose body parses as JSON passes that object on as the error body.
        new JsonResponseHandler(new ApiRequester(), failed).onFailure(500, null, "{\"msg\":\"x\"}".getBytes("UTF-8"), null);
        assertEquals("[error, finished]", failed.calls.toString());
        assertEquals("x", failed.body.getString("msg"));

        Recorder failedPlain = new Recorder();
        new JsonResponseHandler(new ApiRequester(), failedPlain).onFailure(503, null, "down".getBytes("UTF-8"), null);
        assertEquals("[error, finished]", failedPlain.calls.toString());
        // A failure body that is not JSON leaves the error body null.
        assertNull(failedPlain.body);

        Recorder noBody = new Recorder();
        // Status 0 with no body at all still ends in error, then finished.
        new JsonResponseHandler(new ApiRequester(), noBody).onFailure(0, null, null, null);
        assertEquals("[error, finished]", noBody.calls.toString());
    }

    @Test
    public void theUserIsStoredEncryptedAndReadBack() {
        SSJUser user = new SSJUser(RuntimeEnvironment.getApplication());
        user.uid = 42;
        user.nickname = "storedname";
        user.session = "s-42";
        assertTrue(user.save());
        // This reads the raw stored text under "cindy"/"jack"; the nickname must not appear in it
        // as plain text.
        String raw = CollectPrefs.getStringFromFile(RuntimeEnvironment.getApplication(), "cindy", "jack");
        assertFalse(raw.contains("storedname"));
        // loadCurrent must restore uid, nickname and session from what save wrote.
        SSJUser back = SSJUser.loadCurrent(RuntimeEnvironment.getApplication());
        assertEquals(42, back.uid);
        assertEquals("storedname", back.nickname);
        assertEquals("s-42", back.session);
    }

    @Test
    public void identityFollowsUidAndTheTouristFlag() {
        SSJUser user = new SSJUser(RuntimeEnvironment.getApplication());
        assertEquals(SSJEnum.UserIdentity.Unregistered, user.getIdentity());
        user.setIsTourist(true);
        // The tourist flag alone does not make a Tourist: without a uid the user stays
        // Unregistered.
        assertEquals(SSJEnum.UserIdentity.Unregistered, user.getIdentity());
        user.uid = 7;
        // Once a uid is set, the flag decides: Tourist fails isAuthReal, and clearing the flag
        // gives Registered, which passes it.
        assertEquals(SSJEnum.UserIdentity.Tourist, user.getIdentity());
        assertFalse(user.isAuthReal());
        user.setIsTourist(false);
        assertEquals(SSJEnum.UserIdentity.Registered, user.getIdentity());
        assertTrue(user.isAuthReal());
    }
}
