/* Stand-in for the Alibaba Baichuan GlobalItemService: the app only keeps a field of this type. */
package com.alibaba.sdk.android.globaltrade;

public interface GlobalItemService {
}
