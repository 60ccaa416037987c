/* Stand-in for the QQ SDK's Tencent: sign-in completes with an identity made here (an openid
 * derived from the device and the app id, a fresh access token); a share is logged and
 * completes. Answers come on the main thread after the call returns. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {
    private static final String TAG = "Tencent";
    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = appId + "/" + context.getPackageName() + "/" + device;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", hex(UUID.nameUUIDFromBytes(seed.getBytes())));
            response.put("access_token", hex(UUID.randomUUID()));
            response.put("expires_in", EXPIRES_IN_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
    }

    /**
     * The stand-in signs in by itself, so no QQ client is needed.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "share to QQ: " + params.getString("title") + " / " + params.getString("summary")
                + " / " + params.getString("targetUrl") + " / " + params.getString("imageUrl"));
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
    }

    /**
     * No QQ client was started, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void complete(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase(Locale.US);
    }
}
