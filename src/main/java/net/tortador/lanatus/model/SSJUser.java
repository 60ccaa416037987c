/*
 * Models an app user: profile fields, login credentials (uid, token, session) and derived birthday
 * parts. Instances are stored and reloaded through the inherited saveObject and loadObject under
 * the group "cindy", with entry "jack" for the current user and "mike" for the tourist. regTourist
 * and signinTourist send UserApi requests whose success callbacks fill the credentials, mark the
 * user as a tourist, save both entries and report the push token. updateFromServer fetches profile
 * data, merges it through updateFromUser and saves when the result is the current user. One static
 * Context is shared by all instances and is overwritten by every constructor call and createUser.
 */
package net.tortador.lanatus.model;

import com.google.gson.Gson;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FadeInImageListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import unnamed.ResponseCallback;
import unnamed.UserApi;

public class SSJUser extends SSJBaseModel {
    private static final long serialVersionUID = 0l;
    static String TAG = "User";

    /**
     * Static, so the last constructor call or createUser decides which Context save, load and
     * getDisplayGender use for every instance.
     */
    public static Context context;

    public int uid;
    public String uuid;
    public String uiid;
    /**
     * Set to true only through setIsTourist; it decides whether save writes the "mike" entry and
     * which identity getIdentity reports.
     */
    private boolean isTourist = false;
    public String token;
    public String session;
    public String third_uid = "";

    public int gender = 0;
    public String nickname = "";
    public String avatar = "";
    public String mobile = "";
    public int user_type = 0;
    public String birthday;
    public int birth_year = 0;
    public int birth_month = 0;
    public int birth_day = 0;
    public String constellation;
    public String insert_datetime;
    public String update_datetime;
    public int follow_nums;
    public int collection_nums;
    public int fans_nums;
    public String icon_flag_urls;//用户标记图片url 用于显示
    public ArrayList<SSJImage> recent_activity_img;
    public String address;
    public String occupation;
    public String share_html_url;
    public String signature;
    public int is_concerned;//是否关注他人

    /**
     * Fallbacks used by setBirthday for any birth part still 0 after parsing, giving 1990-01-01
     * when nothing parses.
     */
    private static int DEFAULT_BIRTH_YEAR = 1990;
    private static int DEFAULT_BIRTH_MONTH = 1;
    private static int DEFAULT_BIRTH_DAY = 1;

    public SSJUser(Context ctx) {
        super();
        this.context = ctx;
    }

    /**
     * Gson fills fields by matching JSON keys to field names, bypassing the constructor, so the
     * shared context is assigned here separately.
     */
    public static SSJUser createUser(Context ctx, JSONObject json) {
        SSJUser user = new Gson().fromJson(json.toString(), SSJUser.class);
        SSJUser.context = ctx;
        return user;
    }

    // a tourist is stored both as the current user and as the tourist
    public boolean save() {
        if (isTourist) {
            // The && short-circuits: if writing "jack" fails, "mike" is not written and false is
            // returned.
            return save("jack") && save("mike");
        }
        return save("jack");
    }

    public boolean save(String key) {
        return saveObject("cindy", key, context);
    }

    /**
     * Matches on a positive uid or on equal non-null uiid values; a uid of 0 never matches by uid,
     * so a user with uid 0 and uiid equal to the current user's still returns true.
     */
    public static boolean isMe(SSJUser user) {
        SSJUser me = SSJContext.getsShareInstance().getMe();
        return (user.uid > 0 && me.uid == user.uid) ||
                (user.uiid != null && (me.uiid != null && user.uiid.equals(me.uiid)));
    }

    /**
     * Never returns null: when nothing is stored the fresh object is returned, and its uid of 0
     * makes getIdentity report Unregistered.
     */
    public static SSJUser load(String key, Context ctx) {
        SSJUser userNew = new SSJUser(ctx);
        SSJUser user = (SSJUser) userNew.loadObject("cindy", key, ctx);
        return user == null ? userNew : user;
    }

    public static SSJUser loadCurrent(Context ctx) {
        return load("jack", ctx);
    }

    public static SSJUser loadTourist(Context ctx) {
        return load("mike", ctx);
    }

    /**
     * Two nulls count as equal; one null and one non-null count as unequal.
     */
    private boolean safeEqualString(String a, String b) {
        return (a != null && b != null) ? a.equals(b) : a == b;
    }

    /**
     * Compares only these fields; token, session, uiid, counters and birth parts are ignored, and
     * birthday is compared as its raw string.
     */
    public boolean sameWithUser(SSJUser user) {
        return uid == user.uid && safeEqualString(uuid, user.uuid) && safeEqualString(birthday, user.birthday) && gender == user.gender &&
                safeEqualString(nickname, user.nickname) && safeEqualString(avatar, user.avatar) && safeEqualString(mobile, user.mobile) &&
                safeEqualString(occupation, user.occupation) && safeEqualString(address, user.address) &&
                safeEqualString(signature, user.signature);
    }

    public void setIsTourist(boolean isTourist) {
        this.isTourist = isTourist;
    }

    /**
     * uid is tested first, so a tourist whose uid is still 0 counts as Unregistered rather than
     * Tourist.
     */
    public int getIdentity() {
        if (uid == 0) {
            return SSJEnum.UserIdentity.Unregistered;
        } else if (isTourist) {
            return SSJEnum.UserIdentity.Tourist;
        } else {
            return SSJEnum.UserIdentity.Registered;
        }
    }

    public void setupHeadImageView(ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(avatar, imageView, OPTIONS_T, new FadeInImageListener());
    }

    /**
     * uuid is set before the request, so it stays on the object even if registration fails; a
     * missing key in "data" throws JSONException, which is logged and nothing is saved.
     */
    public void regTourist(String uuid) {
        this.uuid = uuid;
        UserApi.register(uuid, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    SSJUser.this.uid = data.getInt("uid");
                    token = data.getString("token");
                    session = data.getString("session");

                    // Must come before save so that save writes both the "jack" and "mike"
                    // entries.
                    setIsTourist(true);
                    save();

                    SSJContext.getsShareInstance().reportPushTokenIfSave();
                } catch (JSONException e) {
                    AppLogger.error(TAG, "REG ERROR: " + json.toString());
                }
            }

            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onResponseError(int status, JSONObject json) {
                AppLogger.error(TAG, json.toString());
            }
        });
    }

    /**
     * Sends the stored token; when the response data has no "session" key, nothing is changed or
     * saved. uid and token are left as they were.
     */
    public void signinTourist() {
        UserApi.signInWithToken(token, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("session")) {
                        SSJUser.this.session = data.getString("session");

                        setIsTourist(true);
                        save();

                        SSJContext.getsShareInstance().reportPushTokenIfSave();
                    }
                } catch (JSONException e) {
                    AppLogger.error(TAG, "SIGNIN ERROR: " + json.toString());
                }
            }

            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onResponseError(int status, JSONObject json) {
                AppLogger.debug(TAG, json.toString());
            }
        });
    }

    public String getDisplayName() {
        if (nickname == null || nickname.isEmpty()) {
            // Writes the default into the field, so a later save stores it as the real nickname.
            nickname = "示例美食成员";
        }
        return nickname;
    }

    /**
     * Unlike getDisplayName, leaves the field unchanged.
     */
    public String getSafeNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getSignature() {
        // Only null is replaced; an empty signature is returned as is.
        if (signature == null) {
            signature = "有多少饭可以重来 有多少菜值得等待";
        }
        return signature;
    }

    public String getDisplayGender() {
        String[] genders = context.getResources().getStringArray(R.array.account_genders);
        // An out-of-range index is reset and kept, e.g. gender 5 with three entries becomes 0 and
        // returns the first entry.
        if (gender > genders.length - 1 || gender < 0) {
            gender = 0;
        }
        return genders[gender];
    }

    public String[] getFlagUrls() {
        return getUrls(icon_flag_urls);
    }

    /**
     * On a parse failure the previous birth parts stay as they were, and only parts still 0 fall
     * back to the defaults; Calendar.MONTH counts from 0, hence the +1.
     */
    public void setBirthday(String bd) {
        birthday = bd;
        try {
            Date d = AppUtil.parseDate(bd, AppUtil.datePattern);
            Calendar birthdayc = Calendar.getInstance();
            birthdayc.setTime(d);
            birth_year = birthdayc.get(Calendar.YEAR);
            birth_month = birthdayc.get(Calendar.MONTH) + 1;
            birth_day = birthdayc.get(Calendar.DAY_OF_MONTH);
        } catch (Exception ex) {
            AppLogger.error(this, ex.toString());
            Log.e(TAG, "formate birthday err. " + bd);
        }

        birth_year = birth_year == 0 ? DEFAULT_BIRTH_YEAR : birth_year;
        birth_month = birth_month == 0 ? DEFAULT_BIRTH_MONTH : birth_month;
        birth_day = birth_day == 0 ? DEFAULT_BIRTH_DAY : birth_day;
    }

    public String getBirthday() {
        // birth_year 0 means the parts were never derived, as after Gson loading, so the stored
        // string is parsed first.
        if (birth_year == 0) {
            setBirthday(birthday);
        }
        // Rebuilds the string from the parts and overwrites the raw field, e.g. parts 1990, 1, 1
        // give "1990-01-01".
        birthday = String.format("%04d-%02d-%02d", birth_year, birth_month, birth_day);
        return birthday;
    }

    public boolean isAuthReal() {
        return SSJEnum.UserIdentity.Registered == getIdentity();
    }

    public void updateFromServer(String aUiid) {
        // Only registered users fetch; tourists and unregistered users make no request.
        if (SSJEnum.UserIdentity.Registered == getIdentity()) {
            UserApi.getUserInfo(aUiid, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject json) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        SSJUser user = SSJUser.createUser(context, data);
                        // With a null argument any returned user is merged; otherwise only a user
                        // whose uiid equals the requested one.
                        if (aUiid == null || aUiid.equals(user.uiid)) {
                            updateFromUser(user);
                        }
                        // The check is on the fetched user, but the object saved is this one.
                        if (SSJUser.isMe(user)) {
                            save();
                        }
                    } catch (JSONException e) {
                        AppLogger.error(this, e.toString());
                    }
                }

                @Override
                public void onResponseFinished() {

                }

                @Override
                public void onResponseError(int status, JSONObject json) {
                    Log.i(TAG, "");
                }
            });
        }
    }

    public void updateFromServer() {
        updateFromServer(null);
    }

    public void updateFromUser(SSJUser user) {
        // uid and user_type are filled only while still 0, uiid only while null.
        if (uid == 0) {
            this.uid = user.uid;
        }
        if (uiid == null) {
            this.uiid = user.uiid;
        }
        if (user_type == 0) {
            this.user_type = user.user_type;
        }
        if (user.token != null) {
            this.token = user.token;
        }
        if (user.session != null) {
            this.session = user.session;
        }
        if (user.third_uid != null) {
            this.third_uid = user.third_uid;
        }
        if (user.mobile != null) {
            this.mobile = user.mobile;
        }
        // From here fields are copied as they come, nulls included, so a response lacking one of
        // them clears it locally.
        this.gender = user.gender;
        this.nickname = user.nickname;
        this.avatar = user.avatar;
        this.insert_datetime = user.insert_datetime;
        this.update_datetime = user.update_datetime;
        this.recent_activity_img = user.recent_activity_img;
        this.address = user.address;
        this.occupation = user.occupation;
        this.share_html_url = user.share_html_url;
        this.signature = user.signature;
        setBirthday(user.birthday);
        // Counters are taken only for the current user; isMe compares uiid, which the step above
        // fills if it was null.
        if (isMe()) {
            this.follow_nums = user.follow_nums;
            this.collection_nums = user.collection_nums;
            this.fans_nums = user.fans_nums;
            SSJContext.getsShareInstance().sendBroadcast(SSJEnum.BroadcastType.Flag1, null);
        }
    }

    /**
     * Unlike the static isMe, matches only on uiid, never on uid, and returns false when there is
     * no current user.
     */
    public boolean isMe() {
        SSJUser me = SSJContext.getsShareInstance().getMe();
        return me != null && (me.uiid != null && this.uiid != null && me.uiid.equals(this.uiid));
    }

    public boolean isConcerned() {
        // Any nonzero value counts as concerned.
        return is_concerned == 0 ? false : true;
    }

    @Override
    public String toString() {
        String str = null;
        try {
            str = "User{" +
                    "uid=" + uid +
                    ", uuid='" + uuid + '\'' +
                    ", uiid='" + uiid + '\'' +
                    ", isTourist=" + isTourist +
                    ", token='" + token + '\'' +
                    ", session='" + session + '\'' +
                    ", gender=" + gender +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", user_type='" + user_type + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", insert_datetime='" + insert_datetime + '\'' +
                    ", update_datetime='" + update_datetime + '\'' +
                    '}';
        } catch (Exception ex) {
            AppLogger.error(this, ex.toString());
            str = "User{" +
                    "uid=" + uid +
                    ", uuid='" + uuid + '\'' +
                    ", token='" + token + '\'' +
                    ", session='" + session + '\'' +
                    '}';
        }
        return str;
    }

    @Override
    public SSJUser clone() {
        return (SSJUser) super.clone();
    }

    /**
     * Shows the icon_head placeholder while loading, for an empty URL and on failure, and caches
     * avatars in memory and on disk.
     */
    private static final DisplayImageOptions OPTIONS_T = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_head)
            .showImageForEmptyUri(R.mipmap.icon_head)
            .showImageOnFail(R.mipmap.icon_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
}
