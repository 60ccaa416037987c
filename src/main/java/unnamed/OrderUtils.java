/*
 * Order helpers: error toasts, intents for the delivery and order-detail screens, and the two
 * request entry points. payOrder creates an order, and fetchPayCharge requests a charge for an
 * existing order_no. The callbacks for both open payment or detail screens on success.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJDeliveryActivity;
import net.tortador.lanatus.activity.SSJOrderDetailActivity;
import net.tortador.lanatus.model.SSJOrder;

public class OrderUtils
{
	public static void showOrderError(int errorCode, String errorMsg)
	{
		String msg = errorMsg;
		// -20005 and -20006 replace the caller's text with stock-shortage and already-paid
		// messages, and any other code keeps errorMsg.
		if (errorCode == -20005)
		{
			msg = "库存不足! 请减少购买数量或更换宝贝";
		}
		else if (errorCode == -20006)
		{
			msg = "订单已支付，请勿重复支付";
		}
		// The application context lets the toast show without an activity, and the text is padded
		// with one space on each side.
		Toast.makeText(SSJApplication.getAppContext(), " " + msg + " ", Toast.LENGTH_SHORT)
				.show();
	}


	public static void openDelivery(int companyId, String deliveryId, Context context)
	{
		Intent intent = new Intent(context, SSJDeliveryActivity.class);
		intent.putExtra("key_company_id", companyId);
		intent.putExtra("key_delivery_id", deliveryId);
		context.startActivity(intent);
	}


	public static void payOrder(int payPageType, SSJOrder order, SSJBaseActivity activity, ResponseCallback callback)
	{
		OrderApi.createOrder(order, new OrderPayCallback(order, payPageType, activity, callback));
	}

	public static void fetchPayCharge(SSJOrder order, SSJBaseActivity activity, ResponseCallback callback)
	{
        OrderApi.getCharge(order.order_no, order.payment_type, new PayChargeCallback(order, activity, callback));
	}

	public static void openOrderDetail(SSJOrder order, boolean isAutoShare, Activity activity)
	{
		Intent intent = new Intent(activity, SSJOrderDetailActivity.class);
		intent.putExtra("key_order", order);
		intent.putExtra("key_auto_share", isAutoShare);
		// The detail screen is started for a result with the create-order screen's request code,
		// so its result returns to the calling activity.
		activity.startActivityForResult(intent, SSJCreateOrderActivity.REQUEST_CODE_DETAIL);
	}
}
