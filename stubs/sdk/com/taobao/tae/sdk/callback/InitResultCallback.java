/* Stand-in for the Taobao TAE InitResultCallback: hears how the SDK init ended. */
package com.taobao.tae.sdk.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
