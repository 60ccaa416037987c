package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedRequestIsCheckedAgainstTheCurrentSession() throws Exception {
        JsonObject tourist = call("POST", "v1.0/user/reg", null, "app_uuid", "uuid-1").getAsJsonObject("data");

        JsonObject ok = call("GET", "user/get_unread_notice_nums", tourist);
        assertEquals(0, ok.get("code").getAsInt());
        assertEquals(0, ok.getAsJsonObject("data").get("unread_notice_nums").getAsInt());

        JsonObject forged = tourist.deepCopy();
        forged.addProperty("session", "not-the-session");
        assertEquals(-10005, call("GET", "user/get_unread_notice_nums", forged).get("code").getAsInt());

        // A later start signs in with the token, which makes the old session stale.
        String fresh = call("POST", "v1.0/user/sign_in", tourist, "token", tourist.get("token").getAsString())
                .getAsJsonObject("data").get("session").getAsString();
        assertNotEquals(tourist.get("session").getAsString(), fresh);
        assertEquals(-10005, call("GET", "user/get_unread_notice_nums", tourist).get("code").getAsInt());
        tourist.addProperty("session", fresh);
        assertEquals(0, call("GET", "user/get_unread_notice_nums", tourist).get("code").getAsInt());
    }

    @Test
    public void commentsArePagedByPageCursor() throws Exception {
        JsonObject tourist = call("POST", "v1.0/user/reg", null, "app_uuid", "uuid-2").getAsJsonObject("data");
        String postId = null;
        for (JsonElement post : call("GET", "bbs/query_post", null).getAsJsonObject("data").getAsJsonArray("post_list")) {
            if (post.getAsJsonObject().get("comment_count").getAsInt() == 0) {
                postId = post.getAsJsonObject().get("_id").getAsString();
            }
        }
        for (String text : new String[]{"one", "two", "three"}) {
            assertEquals(0, call("GET", "bbs/comment", tourist, "_id", postId, "content", text).get("code").getAsInt());
        }

        JsonObject first = call("GET", "bbs/query_comment", tourist, "_id", postId, "num_per_page", "2").getAsJsonObject("data");
        JsonArray comments = first.getAsJsonArray("comment_list");
        assertEquals(2, comments.size());
        assertEquals("one", comments.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(3, first.get("total_num").getAsInt());
        assertTrue(first.has("page_cursor"));

        JsonObject second = call("GET", "bbs/query_comment", tourist, "_id", postId, "num_per_page", "2",
                "page_cursor", first.get("page_cursor").getAsString()).getAsJsonObject("data");
        assertEquals(1, second.getAsJsonArray("comment_list").size());
        assertEquals("three", second.getAsJsonArray("comment_list").get(0).getAsJsonObject().get("content").getAsString());
        assertFalse(second.has("page_cursor"));
    }

    @Test
    public void captchaSignInMakesARegisteredUser() throws Exception {
        JsonObject tourist = call("POST", "v1.0/user/reg", null, "app_uuid", "uuid-3").getAsJsonObject("data");
        String mobile = "13800000001";
        assertEquals(0, call("POST", "account/get_mobile_captcha", tourist, "mobile", mobile, "captcha_type", "4").get("code").getAsInt());
        assertEquals(-10008, call("POST", "account/get_mobile_captcha", tourist, "mobile", mobile, "captcha_type", "4").get("code").getAsInt());
        String captcha = server.lastCaptcha(mobile);
        assertNotNull(captcha);

        String wrong = captcha.equals("000000") ? "111111" : "000000";
        assertEquals(-10003, call("POST", "account/sign_in", tourist, "user_type", "5", "user_name", mobile, "user_token", wrong).get("code").getAsInt());
        JsonObject user = call("POST", "account/sign_in", tourist, "user_type", "5", "user_name", mobile, "user_token", captcha).getAsJsonObject("data");
        assertEquals(mobile, user.get("mobile").getAsString());
        assertNotEquals(tourist.get("uid").getAsInt(), user.get("uid").getAsInt());

        JsonObject info = call("GET", "account/get_user_info", user).getAsJsonObject("data");
        assertEquals(user.get("uiid").getAsString(), info.get("uiid").getAsString());
        // A captcha is good for one sign-in.
        assertEquals(-10003, call("POST", "account/sign_in", tourist, "user_type", "5", "user_name", mobile, "user_token", captcha).get("code").getAsInt());
    }

    /**
     * Sends like the app: the caller's pairs, then client_platform, client_version, app_channel
     * and, with a session, uid and the sign of RequestParams.addCommonParams; one value per name.
     */
    private JsonObject call(String method, String path, JsonObject me, String... keyValues) throws IOException {
        List<String[]> pairs = new ArrayList<String[]>();
        for (int i = 0; i < keyValues.length; i += 2) {
            pairs.add(new String[]{keyValues[i], keyValues[i + 1]});
        }
        pairs.add(new String[]{"client_platform", "Android 15"});
        pairs.add(new String[]{"client_version", "1"});
        pairs.add(new String[]{"app_channel", "1"});
        if (me != null && me.has("session")) {
            pairs.add(new String[]{"uid", me.get("uid").getAsString()});
            List<String> signed = new ArrayList<String>();
            for (String[] pair : pairs) {
                signed.add(pair[0] + "=" + pair[1]);
            }
            signed.add("session=" + me.get("session").getAsString());
            Collections.sort(signed);
            StringBuilder sb = new StringBuilder(method).append(path);
            for (String s : signed) {
                sb.append(s);
            }
            pairs.add(new String[]{"sign", md5(sb.toString())});
        }
        Map<String, String> sent = new LinkedHashMap<String, String>();
        for (String[] pair : pairs) {
            sent.put(pair[0], pair[1]);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String url = server.baseUrl() + path + (method.equals("GET") ? "?" + form : "");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
