/* Stand-in for the Alibaba Baichuan SDK entry point: init completes at once and the services
 * it hands out open Taobao pages with a VIEW intent. */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.ItemService;
import com.taobao.tae.sdk.callback.InitResultCallback;

public class AlibabaSDK {

    private AlibabaSDK() {
    }

    /**
     * Nothing needs setting up, so the callback hears success on the main thread.
     */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Returns a new service of the given type, or null for a service this stand-in lacks.
     */
    public static <T> T getService(Class<T> type) {
        if (type == ItemService.class) {
            return type.cast(new ItemService());
        }
        if (type == LoginService.class) {
            return type.cast(new LoginService());
        }
        return null;
    }
}
