/* Stand-in for the Weibo SDK's WeiboShareSDK: the share API it makes tells whether the Weibo
 * client is installed and logs each share request instead of handing it to the client. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        final Context appContext = context.getApplicationContext();
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void registerApp() {
                Log.i(TAG, "registered app key " + appKey);
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                WeiboMultiMessage message = request.multiMessage;
                String text = message.textObject == null ? null : message.textObject.text;
                int imageBytes = message.imageObject == null || message.imageObject.imageData == null
                        ? 0 : message.imageObject.imageData.length;
                Log.i(TAG, "share " + request.transaction + ": text \"" + text + "\", image "
                        + imageBytes + " bytes");
                return true;
            }
        };
    }
}
