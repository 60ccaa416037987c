package net.tortador.lanatus.wxapi;

import com.pingplusplus.android.PaymentActivity;

/**
 * The payment screen PaymentLauncher starts by component; Ping++ does the work.
 */
public class WXPayEntryActivity extends PaymentActivity {
}
