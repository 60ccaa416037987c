/*
 * Static helpers for the app: device and version strings, date formatting and parsing, WebView
 * cookie setup, clipboard copy, DESede encryption with Base64, a channel id and key check read
 * from manifest meta-data, a password length check and URL extraction. Several values are resolved
 * on first call and cached in static fields for the life of the process, with no reset, so later
 * calls return the first result. Encryption and decryption share one 24-byte key derivation, so on
 * one device encryptDes output decrypts with decryptDes.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.activity.SSJBaseActivity;

public class AppUtil {

    private static String userAgent = null;
    /**
     * 0 means unresolved; once getChannelId stores a nonzero id, including the fallback 29, the
     * meta-data is not read again.
     */
    private static int channelId = 0; // 友盟渠道ID
    private static int umengKeyState = -1; // -1:未检测 0:不匹配 1:匹配
    /**
     * Cached as an empty string when the package lookup fails, so a failure is not retried.
     */
    private static String versionName = null;
    /**
     * Unlike versionName, stays null when the lookup fails, so getVersionCode retries on each
     * later call and returns "" meanwhile.
     */
    private static String versionCode = null;

    public static String datePattern = "yyyy-MM-dd";
    /**
     * Built once at class load, so assigning datePattern later does not change dateTimePattern.
     */
    public static String dateTimePattern = datePattern + " HH:mm:ss";

    // 例如 "M2;android;5.1.1"
    public static String getDeviceInfo() {
        if (null == userAgent) {
            userAgent = android.os.Build.MODEL + ";android;"
                    + android.os.Build.VERSION.RELEASE;
        }
        return userAgent ;
    }

    /**
     * Takes seconds, not milliseconds: 90 becomes 90000 ms before formatting with dateTimePattern
     * in the device's default time zone.
     */
    public static String formatDateTime(long timeInSeconds) {
        return AppUtil.formatTime(timeInSeconds * 1000, dateTimePattern);
    }

    // datePattern e.g. AppUtil.datePattern 或 AppUtil.dateTimePattern
    public static String formatTime(long timeInMilliSeconds, String datePattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        return sdf.format(new Date(timeInMilliSeconds));
    }

    public static String getVersionName(Context context) {

        if (null == versionName) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.error("SSJAppUtil", e.toString());
            }
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            } else {
                versionName = "";
            }
        }
        return versionName;
    }

    /**
     * A fresh lenient SimpleDateFormat is built per call; text that does not fit the pattern
     * throws ParseException to the caller.
     */
    public static Date parseDate(String dateStr, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(dateStr);
    }

    /**
     * Sets the current user's uid and session cookies, then appends the version code to the
     * WebView user agent. Any exception is logged and swallowed, so the steps after the failing
     * one are skipped silently.
     */
    public static void syncCookies(WebView webView, String url, SSJBaseActivity activity) {
        try {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String[] split = url.split("/");
            if(split.length > 3)
                url = split[2];
            cookieManager.setCookie(url, "uid=" + activity.getMe().uid + ";");
            cookieManager.setCookie(url, "session=" + activity.getMe().session + ";");
            CookieSyncManager.getInstance().sync();
            WebSettings webSettings = webView.getSettings();
            // Appends to whatever agent string the WebView already holds, e.g. a version code of
            // 12 adds " SSJVersion/12".
            webSettings.setUserAgentString(webSettings.getUserAgentString() +  " SSJVersion/" + getVersionCode(activity));
        } catch (Exception e) {
            AppLogger.error("SSJAppUtil", "set cookites err! " + e.toString());
        }
    }

    public static void copyToClipboard(String content){
        ClipboardManager cmb = (ClipboardManager) SSJApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(SSJApplication.getAppContext(), " 复制成功 ", Toast.LENGTH_SHORT).show();
    }

    public static String getVersionCode(Context context) {
        if (null == versionCode) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.error("SSJAppUtil", e.toString());
            }
            if (packageInfo != null) {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        }
        return null == versionCode ? "" : versionCode;
    }

    /**
     * Encrypts the platform-default-charset bytes with DESede under the getDesKeyBytes key, using
     * the provider's default mode and padding, and returns Base64 with DEFAULT flags, which
     * include line breaks. Returns null when any step throws.
     */
    public static String encryptDes(String strMing) {
        byte[] byteMing = null;
        byte[] byteMi = null;
        String strMi = null;
        try {
            byte[] keybyte = getDesKeyBytes("DES_KEY_PLACEHOLDER");
            SecretKey deskey = new SecretKeySpec(keybyte, "DESede");
            // 加密
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byteMing = strMing.getBytes();
            byteMi = cipher.doFinal(byteMing);
            strMi = Base64.encodeToString(byteMi, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMi;
    }

    /**
     * Maps the UMENG_CHANNEL meta-data value to a numeric id, e.g. "xiaomi" gives 13.
     */
    public static int getChannelId(Context context) {
        if (0 == channelId) {
            String umengChannelName;
            HashMap<String, Integer> umengChannelIdMap = new HashMap<String, Integer>();
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                umengChannelIdMap.put("M360", 10);
                umengChannelIdMap.put("myapp", 11);
                umengChannelIdMap.put("baidu", 12);
                umengChannelIdMap.put("xiaomi", 13);
                umengChannelIdMap.put("meizu", 14);
                umengChannelIdMap.put("wdj", 15);
                umengChannelIdMap.put("huawei", 16);
                umengChannelIdMap.put("web", 17);
                umengChannelIdMap.put("other", 29);
                //从appInfo中获取渠道名
                umengChannelName = appInfo.metaData.getString("UMENG_CHANNEL");
                // An unknown channel name makes get return null, and unboxing that throws
                // NullPointerException, as does a missing meta-data bundle; both reach the catch,
                // which stores 29 for "other".
                channelId = umengChannelIdMap.get(umengChannelName);
            } catch (Exception e) {
                channelId = umengChannelIdMap.get("other");
            }
        }
        return channelId;
    }

    /**
     * Reverses encryptDes: Base64-decodes, decrypts with the same key and builds a string in the
     * default charset. Returns null if decoding or decryption throws, e.g. on text not made with
     * this key.
     */
    public static String decryptDes(String strMi) {
        byte[] byteMing = null;
        byte[] byteMi = null;
        String strMing = null;
        try {
            byte[] keybyte = getDesKeyBytes("DES_KEY_PLACEHOLDER");
            SecretKey deskey = new SecretKeySpec(keybyte, "DESede");
            Cipher cipher;

            // 解密
            cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            byteMi = Base64.decode(strMi, Base64.DEFAULT);
            byteMing = cipher.doFinal(byteMi);
            strMing = new String(byteMing);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMing;
    }

    /**
     * 判断友盟APPKEY是否匹配
     *
     * @return 未检测或匹配时为true, 不匹配时为false
     */
    public static boolean isUmengKeyMatched(Context context) {
        // A NameNotFoundException leaves the state at -1, so the method returns true and tries
        // again on the next call.
        if (-1 == umengKeyState) {
            try {
                String APPKEY;
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                //从appInfo中获取APPKEY
                APPKEY = appInfo.metaData.getString("UMENG_APPKEY");
                String testKey = "YOUR_UMENG_APPKEY_PREFIX";
                // Only a prefix match stores 1; any other key stores 0, which is then cached.
                if (APPKEY.startsWith(testKey)) {
                    umengKeyState = 1;
                } else {
                    umengKeyState = 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Both -1 and 1 give true; only a cached 0 gives false.
        return (umengKeyState == 0) ? false : true;
    }

    /**
     * 根据字符串生成密钥字节数组
     *
     * @param keyStr 密钥字符串
     * @return 24字节的密钥
     * @throws UnsupportedEncodingException
     */
    public static byte[] getDesKeyBytes(String keyStr) throws UnsupportedEncodingException {
        // Pads or truncates the UTF-8 bytes to the 24 bytes DESede takes: a 10-byte string fills
        // the first 10 bytes and leaves 14 zeros, while a 30-byte string keeps only its first 24.
        byte[] key = new byte[24]; //声明一个24位的字节数组，默认里面都是0
        byte[] temp = keyStr.getBytes("UTF-8"); //将字符串转成字节数组
            /*
             * 执行数组拷贝
             * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
             */
        if (key.length > temp.length) {
            //如果temp不够24位，则拷贝temp数组整个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            //如果temp大于24位，则拷贝temp数组24个长度的内容到key数组中
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }

    /**
     * Counts UTF-16 chars in the inclusive range 6 to 20: "abc12" (5) fails, "abc123" (6) passes;
     * a null argument throws NullPointerException.
     */
    public static boolean isValidPassword(String psw) {
        int l =  psw.length();
        return (l >= 6) && (l <= 20);
    }

    /**
     * Returns the first http, https or ftp URL in the text, matched case-insensitively, with a
     * host name or dotted IPv4 address, optional ports and an optional path; returns null for null
     * input or no match.
     */
    public static String extractUrl(String input) {
        String r = null;
        if(null != input) {
            try {
                Pattern p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(input);
                // With no match, find returns false and group then throws IllegalStateException,
                // which the empty catch turns into a null return.
                m.find();
                r = m.group();
            } catch (Exception e) {
            }
        }
        return r;
    }

    public static String nullToEmpty(String s){
        if(null == s){
            return "";
        }
        return s;
    }
}
