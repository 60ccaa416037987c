/* Stand-in for the Alibaba Baichuan LoginCallback: the stand-in login only ever fails. */
package com.alibaba.sdk.android.login.callback;

public interface LoginCallback {
    void onFailure(int code, String msg);
}
