/*
 * Starts the payment screen for a charge and turns its result into order state. launchPayment
 * keeps the order in a static field that handlePayResult later updates, so launchPayment must run
 * first. A second launch before the result replaces the stored order.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJOrder;

public class PaymentLauncher
{
	private static String appPackage = "net.tortador.lanatus";
	private static SSJOrder pendingOrder;


	public static void handlePayResult(Intent data, Activity nexus)
	{
		String paymentInfo;
		String cancellationInfo;

		// Only "success" counts as paid, giving state 300 and pay_timestamp in seconds. Any other
		// result gives state 200 and logs the error and extra messages.
		paymentInfo = data.getExtras().getString("pay_result");
		if (paymentInfo.equals("success"))
		{
			pendingOrder.state = 300;
			pendingOrder.pay_timestamp = System.currentTimeMillis() / 1000;
		}
		else
		{
			pendingOrder.state = 200;
			cancellationInfo = data.getExtras().getString("error_msg");
			String debugInfo = data.getExtras().getString("extra_msg");
			AppLogger.debug(PaymentLauncher.class, paymentInfo + "---" + cancellationInfo + "---" +
					debugInfo);
		}
		// payer_style moves from One to Two only after success, and the update is sent with no
		// reply callback.
		if (pendingOrder.payer_style == SSJEnum.StatusCode.One && pendingOrder.state == 300)
		{
			// 支付成功后更新付款方状态
			pendingOrder.payer_style = SSJEnum.StatusCode.Two;
			OrderApi.updatePayerStyle(pendingOrder.payer_style, pendingOrder.client_no, pendingOrder.order_no, null);

		}
		OrderUtils.openOrderDetail(pendingOrder, false, nexus);
	}

	public static void launchPayment(String charge, SSJOrder order, SSJBaseActivity activity)
	{
		pendingOrder = order;
		Intent intent = new Intent();
		String packageName = appPackage;
		// The target activity is named from the fixed package string.
		String activityName = packageName + ".wxapi.WXPayEntryActivity";

		intent.setComponent(new ComponentName(packageName, activityName));
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		activity.startActivityForResult(intent, 1258);
	}
}
