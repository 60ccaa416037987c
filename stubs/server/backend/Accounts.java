/* Backend replacement, a stand-in for the app's API server, which can't be had: accounts, sessions and the request sign. */
package backend;

import static backend.BackendServer.hex;
import static backend.BackendServer.now;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tourists, users, sessions, SMS captchas, addresses, follows and notices; also checks the sign
 * of each request.
 */
final class Accounts {
    /** user_type of a third-party account: 2 QQ, 3 Weibo, 4 WeChat; 1 is a mobile account. */
    static final int MOBILE = 1;
    static final int CAPTCHA_LOGIN = 5;

    static final class User {
        final int uid;
        String uiid;
        boolean tourist;
        String uuid;
        String token;
        String session;
        String mobile = "";
        String password;
        String nickname = "";
        String avatar = "";
        String birthday;
        String constellation;
        String occupation;
        String address;
        String signature;
        String iconFlagUrls;
        int gender;
        int userType;
        String thirdUid = "";
        final Map<Integer, String> thirdIds = new HashMap<Integer, String>();
        final Set<Integer> follows = new LinkedHashSet<Integer>();
        final List<JsonObject> addresses = new ArrayList<JsonObject>();
        final List<JsonObject> notices = new ArrayList<JsonObject>();
        int unread;
        String pushId;
        long created = now();
        long updated = created;

        User(int uid) {
            this.uid = uid;
        }
    }

    private static final class Captcha {
        String code;
        long time;
        boolean used;
    }

    private final BackendServer server;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Captcha> captchas = new HashMap<String, Captcha>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private int nextUid = 1000;
    private long nextAddressId = 1;

    Accounts(BackendServer server, JsonObject seed) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(o.get("uid").getAsInt());
            u.uiid = str(o, "uiid");
            u.token = hex(16);
            u.nickname = str(o, "nickname");
            u.avatar = str(o, "avatar");
            u.gender = o.get("gender").getAsInt();
            u.occupation = str(o, "occupation");
            u.signature = str(o, "signature");
            u.iconFlagUrls = str(o, "icon_flag_urls");
            u.userType = MOBILE;
            users.put(u.uid, u);
        }
    }

    // ---------------------------------------------------------------- lookups and JSON

    User byUiid(String uiid) {
        for (User u : users.values()) {
            if (uiid != null && uiid.equals(u.uiid)) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.tourist && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User byThird(int type, String thirdUid) {
        for (User u : users.values()) {
            if (thirdUid.equals(u.thirdIds.get(type))) {
                return u;
            }
        }
        return null;
    }

    private User newUser(boolean tourist) {
        User u = new User(nextUid++);
        u.tourist = tourist;
        u.uiid = tourist ? null : hex(12);
        u.token = hex(16);
        users.put(u.uid, u);
        return u;
    }

    /** The user's session, made when he has none: one he holds stays, as the app may still sign with it. */
    private static String session(User u) {
        if (u.session == null) {
            u.session = hex(16);
        }
        return u.session;
    }

    private JsonObject signIn(User u) {
        session(u);
        return json(u, u);
    }

    /** SSJUser's fields; token, session and mobile only for the user himself. */
    JsonObject json(User u, User viewer) {
        int fans = 0;
        for (User other : users.values()) {
            fans += other.follows.contains(u.uid) ? 1 : 0;
        }
        JsonObject o = obj("uid", u.uid, "uiid", u.uiid, "nickname", u.nickname, "avatar", u.avatar,
                "gender", u.gender, "birthday", u.birthday, "constellation", u.constellation,
                "occupation", u.occupation, "address", u.address, "signature", u.signature,
                "user_type", u.userType, "icon_flag_urls", u.iconFlagUrls,
                "insert_datetime", date(u.created), "update_datetime", date(u.updated),
                "follow_nums", u.follows.size(), "fans_nums", fans,
                "collection_nums", server.content.collectionCount(u.uid),
                "recent_activity_img", server.content.recentImages(u.uid),
                "is_concerned", viewer != null && viewer.follows.contains(u.uid) ? 1 : 0,
                "share_html_url", server.shareUrl("user", u.uiid));
        if (u == viewer) {
            o.addProperty("uuid", u.uuid);
            o.addProperty("token", u.token);
            o.addProperty("session", u.session);
            o.addProperty("mobile", u.mobile);
            o.addProperty("third_uid", u.thirdUid);
        }
        return o;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** Adds a notice for "to" from "from" (none to oneself). */
    void notify(User to, User from, int type, JsonObject args) {
        if (to == null || to == from) {
            return;
        }
        to.notices.add(0, obj("uid", from.uid, "uiid", from.uiid, "nickname", from.nickname,
                "avatar", from.avatar, "notice_type", type, "insert_datetime", now(), "args", args));
        to.unread++;
    }

    // ---------------------------------------------------------------- sign

    /**
     * RequestParams signs md5(METHOD + path + sorted "name=value" of every parameter plus
     * session=...) and then leaves session out. No uid and no sign is an anonymous request.
     */
    void authenticate(Req r) throws ApiError {
        String uid = r.p("uid");
        String sign = r.p("sign");
        if (uid == null && sign == null) {
            return;
        }
        User u = null;
        try {
            u = uid == null ? null : users.get(Integer.parseInt(uid));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null || u.session == null || sign == null || !sign.equals(sign(r, u.session))) {
            throw new ApiError(ApiError.BAD_SESSION, "bad session");
        }
        r.user = u;
    }

    static String sign(Req r, String session) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (!e.getKey().equals("sign")) {
                for (String value : e.getValue()) {
                    pairs.add(e.getKey() + "=" + value);
                }
            }
        }
        pairs.add("session=" + session);
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder(r.method.equals("GET") ? "GET" : "POST").append(r.path);
        for (String pair : pairs) {
            sb.append(pair);
        }
        return BackendServer.md5(sb.toString());
    }

    // ---------------------------------------------------------------- tourists and sign-in

    /** v1.0/user/reg {app_uuid}: one tourist per uuid; data {uid, token, session}. */
    JsonElement register(Req r) throws ApiError {
        String uuid = r.need("app_uuid");
        User tourist = null;
        for (User u : users.values()) {
            if (u.tourist && uuid.equals(u.uuid)) {
                tourist = u;
            }
        }
        if (tourist == null) {
            tourist = newUser(true);
            tourist.uuid = uuid;
        }
        tourist.session = hex(16);
        return obj("uid", tourist.uid, "token", tourist.token, "session", tourist.session);
    }

    /** v1.0/user/sign_in {token}: data {session}. */
    JsonElement signInWithToken(Req r) throws ApiError {
        String token = r.need("token");
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return obj("session", session(u));
            }
        }
        throw new ApiError(ApiError.USER_NOT_EXIST, "unknown token");
    }

    private static String checkMobile(String mobile) throws ApiError {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new ApiError(ApiError.MOBILE_FORMAT, "bad mobile");
        }
        return mobile;
    }

    /**
     * account/get_mobile_captcha {mobile, captcha_type}: 1 sign-up (mobile must be new), 2 reset
     * password (must exist), 3 bind a third-party account, 4 captcha login. One per minute.
     */
    JsonElement mobileCaptcha(Req r) throws ApiError {
        String mobile = checkMobile(r.p("mobile"));
        int type = r.i("captcha_type", 0);
        User u = byMobile(mobile);
        if (type == 1 && u != null) {
            throw new ApiError(ApiError.USER_EXISTS, "user exists");
        }
        if (type == 2 && u == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        Captcha last = captchas.get(mobile);
        if (last != null && now() - last.time < 60) {
            throw new ApiError(ApiError.TOO_FREQUENT, "too frequent");
        }
        Captcha c = new Captcha();
        c.code = String.format("%06d", BackendServer.RANDOM.nextInt(1000000));
        c.time = now();
        captchas.put(mobile, c);
        System.out.println("captcha for " + mobile + ": " + c.code);
        return obj("is_exist_mobile", u == null ? 0 : 1);
    }

    void allowNewCaptcha(String mobile) {
        Captcha c = captchas.get(mobile);
        if (c != null) {
            c.time -= 60;
        }
    }

    String lastCaptcha(String mobile) {
        Captcha c = captchas.get(mobile);
        return c == null ? null : c.code;
    }

    private void useCaptcha(String mobile, String code) throws ApiError {
        Captcha c = captchas.get(mobile);
        if (c == null || c.used || !c.code.equals(code)) {
            throw new ApiError(ApiError.CAPTCHA_WRONG, "wrong captcha");
        }
        c.used = true;
    }

    /**
     * account/sign_in {user_type, user_name, user_token}: 1 mobile + MD5(MD5(password)), 5 mobile +
     * captcha (makes the user when new), 2/3/4 third-party id + access token (-10006 when unbound).
     */
    JsonElement signIn(Req r) throws ApiError {
        int type = r.i("user_type", 0);
        String name = r.need("user_name");
        String token = r.p("user_token");
        User u;
        if (type == MOBILE) {
            u = byMobile(checkMobile(name));
            if (u == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
            }
            if (u.password == null || !u.password.equals(token)) {
                throw new ApiError(ApiError.WRONG_PASSWORD, "wrong password");
            }
        } else if (type == CAPTCHA_LOGIN) {
            useCaptcha(checkMobile(name), token);
            u = byMobile(name);
            if (u == null) {
                u = newUser(false);
                u.mobile = name;
            }
            type = MOBILE;
        } else if (type >= 2 && type <= 4) {
            if (token == null || token.isEmpty()) {
                throw new ApiError(ApiError.THIRD_INVALID, "third-party token missing");
            }
            u = byThird(type, name);
            if (u == null) {
                throw new ApiError(ApiError.USER_NOT_EXIST, "third-party account not bound");
            }
            u.thirdUid = name;
        } else {
            throw new ApiError(ApiError.BAD_PARAM, "bad user_type");
        }
        u.userType = type;
        return signIn(u);
    }

    /** account/sign_up {mobile, captcha, password}. */
    JsonElement signUp(Req r) throws ApiError {
        String mobile = checkMobile(r.p("mobile"));
        if (byMobile(mobile) != null) {
            throw new ApiError(ApiError.USER_EXISTS, "user exists");
        }
        useCaptcha(mobile, r.p("captcha"));
        User u = newUser(false);
        u.mobile = mobile;
        u.password = r.need("password");
        u.userType = MOBILE;
        return signIn(u);
    }

    /**
     * account/thirduser_bind_mobile {mobile, captcha, third_uid, third_token, user_type, password?}:
     * binds the third-party id to the mobile's user, or makes that user with the password.
     */
    JsonElement bindThirdMobile(Req r) throws ApiError {
        String mobile = checkMobile(r.p("mobile"));
        int type = r.i("user_type", 0);
        String thirdUid = r.need("third_uid");
        if (type < 2 || type > 4) {
            throw new ApiError(ApiError.BAD_PARAM, "bad user_type");
        }
        if (r.p("third_token") == null || r.p("third_token").isEmpty()) {
            throw new ApiError(ApiError.THIRD_INVALID, "third-party token missing");
        }
        User u = byMobile(mobile);
        if (u != null && u.thirdIds.containsKey(type) && !thirdUid.equals(u.thirdIds.get(type))) {
            throw new ApiError(ApiError.MOBILE_BOUND, "mobile bound to another account");
        }
        useCaptcha(mobile, r.p("captcha"));
        if (u == null) {
            u = newUser(false);
            u.mobile = mobile;
            u.password = r.p("password");
        }
        u.thirdIds.put(type, thirdUid);
        u.thirdUid = thirdUid;
        u.userType = type;
        return signIn(u);
    }

    /** account/reset_pwd {mobile, captcha, password, captcha_type}: data is the signed-in user. */
    JsonElement resetPassword(Req r) throws ApiError {
        String mobile = checkMobile(r.p("mobile"));
        User u = byMobile(mobile);
        if (u == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        useCaptcha(mobile, r.p("captcha"));
        u.password = r.need("password");
        return signIn(u);
    }

    /** account/reset_pwd_by_old {old_password, password}, both MD5(MD5(text)). */
    JsonElement resetPasswordByOld(Req r) throws ApiError {
        User u = r.me();
        if (u.password == null || !u.password.equals(r.p("old_password"))) {
            throw new ApiError(ApiError.WRONG_PASSWORD, "wrong old password");
        }
        u.password = r.need("password");
        return new JsonObject();
    }

    // ---------------------------------------------------------------- profile

    /** account/update_by_uid {SSJUser field names}: avatar may be an upload key; data {user}. */
    JsonElement updateUser(Req r) throws ApiError {
        User u = r.me();
        for (String name : r.params.keySet()) {
            String v = r.p(name);
            switch (name) {
                case "nickname": u.nickname = v; break;
                case "gender": u.gender = r.i(name, 0); break;
                case "birthday": u.birthday = v; break;
                case "avatar": u.avatar = server.fileUrl(v); break;
                case "constellation": u.constellation = v; break;
                case "occupation": u.occupation = v; break;
                case "address": u.address = v; break;
                case "signature": u.signature = v; break;
                default: break;
            }
        }
        u.updated = now();
        return obj("user", json(u, u));
    }

    /** account/get_user_info [uiid]: that user, or the caller when no uiid. */
    JsonElement userInfo(Req r) throws ApiError {
        String uiid = r.p("uiid");
        User u = uiid == null ? r.me() : byUiid(uiid);
        if (u == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        return json(u, r.user);
    }

    /** user/add_concern, user/cancel_concern {uiid}; a new follow sends notice type 1. */
    JsonElement concern(Req r, boolean follow) throws ApiError {
        User me = r.me();
        User target = byUiid(r.need("uiid"));
        if (target == null) {
            throw new ApiError(ApiError.USER_NOT_EXIST, "no such user");
        }
        if (follow && me.follows.add(target.uid)) {
            notify(target, me, 1, new JsonObject());
        } else if (!follow) {
            me.follows.remove(target.uid);
        }
        return obj("is_concerned", follow ? 1 : 0);
    }

    JsonElement feedback(Req r) throws ApiError {
        feedback.add(obj("uid", r.me().uid, "content", r.need("content"), "contact", r.p("contact"), "time", now()));
        return new JsonObject();
    }

    /**
     * v1.0/user/push_bind {mi_reg_id, device_type, app_env, app_channel}: taken without a session
     * too (the receiver binds before the tourist has one); a signed bind binds it to the user.
     */
    JsonElement pushBind(Req r) throws ApiError {
        String id = r.need("mi_reg_id");
        if (r.user != null) {
            r.user.pushId = id;
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- addresses

    JsonElement addresses(Req r) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject a : r.me().addresses) {
            list.add(a.deepCopy());
        }
        return list;
    }

    /** account/add_address, account/update_address {SSJAddress fields}; add answers data {id}. */
    JsonElement saveAddress(Req r, boolean add) throws ApiError {
        User u = r.me();
        JsonObject a = add ? null : address(u, r.l("id", 0));
        if (a == null) {
            if (!add) {
                throw new ApiError(ApiError.BAD_PARAM, "no such address");
            }
            a = obj("id", nextAddressId++);
            u.addresses.add(a);
        }
        int isDefault = r.i("is_default", 0);
        if (isDefault > 0) {
            for (JsonObject other : u.addresses) {
                other.addProperty("is_default", 0);
            }
        }
        a.addProperty("is_default", isDefault);
        a.addProperty("province", r.i("province", 0));
        a.addProperty("city", r.i("city", 0));
        a.addProperty("district", r.i("district", 0));
        for (String name : new String[]{"address", "recipient", "mobile", "postcode"}) {
            a.addProperty(name, r.p(name));
        }
        return obj("id", a.get("id").getAsLong());
    }

    JsonElement deleteAddress(Req r) throws ApiError {
        long id = r.l("id", 0);
        for (Iterator<JsonObject> it = r.me().addresses.iterator(); it.hasNext(); ) {
            if (it.next().get("id").getAsLong() == id) {
                it.remove();
                return new JsonObject();
            }
        }
        throw new ApiError(ApiError.BAD_PARAM, "no such address");
    }

    private static JsonObject address(User u, long id) {
        for (JsonObject a : u.addresses) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- notices

    /** data {unread_notice_nums}. */
    JsonElement unreadNotices(Req r) throws ApiError {
        return obj("unread_notice_nums", r.me().unread);
    }

    /** data: the notices, newest first; reading them clears the unread count. */
    JsonElement notices(Req r) throws ApiError {
        User u = r.me();
        u.unread = 0;
        JsonArray list = new JsonArray();
        for (JsonObject n : u.notices) {
            list.add(n.deepCopy());
        }
        return list;
    }

    JsonElement deleteNotices(Req r) throws ApiError {
        User u = r.me();
        u.notices.clear();
        u.unread = 0;
        return new JsonObject();
    }
}
