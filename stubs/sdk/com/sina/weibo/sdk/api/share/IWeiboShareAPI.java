/* Stand-in for the Weibo SDK's IWeiboShareAPI: the share calls the app makes. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    void registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
