/* Stand-in for the Alibaba Baichuan UiSettings: the title of the SDK's item page. */
package com.alibaba.sdk.android.webview;

public class UiSettings {
    public String title;
}
