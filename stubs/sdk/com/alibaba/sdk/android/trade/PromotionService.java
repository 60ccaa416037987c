/* Stand-in for the Alibaba Baichuan PromotionService: the app only keeps a field of this type. */
package com.alibaba.sdk.android.trade;

public interface PromotionService {
}
