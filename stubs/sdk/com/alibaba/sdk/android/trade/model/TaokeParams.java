/* Stand-in for the Alibaba Baichuan TaokeParams: the affiliate (taoke) pid of an item request. */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
}
