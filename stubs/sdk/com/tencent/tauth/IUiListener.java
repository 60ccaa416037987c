/* Stand-in for the QQ SDK's IUiListener: hears how a QQ sign-in or share ended. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
