/* Stand-in for the Weibo SDK's AuthInfo: the app of a sign-in (redirect URL and scope matter only
 * to the Weibo server). */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
