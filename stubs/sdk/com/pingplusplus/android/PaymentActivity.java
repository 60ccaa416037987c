/* Stand-in for Ping++'s PaymentActivity (billing): no payment channel is reachable, so every
 * charge it is started with answers unpaid, pay_result "fail", and the screen closes. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {
    private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        Log.i("PaymentActivity", "charge not paid: " + charge);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "unpaid");
        result.putExtra("extra_msg", "no payment channel available");
        setResult(RESULT_OK, result);
        finish();
    }
}
