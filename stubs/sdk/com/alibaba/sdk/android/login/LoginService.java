/* Stand-in for the Alibaba Baichuan login service: there is no Taobao login here, so it shows
 * nothing and reports a failure through the callback. */
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;

public class LoginService {

    public void showLogin(Activity activity, LoginCallback callback) {
        callback.onFailure(-1, "Taobao login is not available");
    }
}
