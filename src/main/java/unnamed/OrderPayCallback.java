/*
 * Handles the reply to creating an order and forwards every event to an optional delegate. On
 * success it copies the returned order number onto the order. For Page2 it then opens the order
 * detail with auto-share. Otherwise it launches payment with the returned charge string.
 */
package unnamed;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJOrder;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderPayCallback implements ResponseCallback
{
    final SSJBaseActivity activity;
    final SSJOrder order;
    final int payType;
    final ResponseCallback delegate;

    OrderPayCallback(SSJOrder order, int payPageType, SSJBaseActivity activity, ResponseCallback delegate)
    {
        this.order = order;
        this.payType = payPageType;
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onResponseError(int code, JSONObject response)
    {
        if (delegate != null) {
            delegate.onResponseError(code, response);
            OrderUtils.showOrderError(code, "获取支付数据失败，请稍后重试!");
        }
    }

    @Override
    public void onResponseFinished()
    {
        if (delegate != null) {
            delegate.onResponseFinished();
        }
    }

    @Override
    public void onResponseSuccess(JSONObject response)
    {
        try {
            JSONObject data = response.getJSONObject("data");
            // order_no is set before either branch because both pass this order on, and the later
            // payer-style update sends order_no.
            order.order_no = data.getString("order_no");

            if (payType == SSJEnum.PageType.Page2) {
                order.state = 200;
                OrderUtils.openOrderDetail(order, true, activity);
            } else {
                String jsonChargeString = data.getString("pingxx_charge");
                PaymentLauncher.launchPayment(jsonChargeString, order, activity);
            }
        } catch (JSONException e) {
            AppLogger.error(e.toString());
        }

        // This also runs after a JSON error, which is only logged, so the delegate still hears
        // success.
        if (delegate != null) {
            delegate.onResponseSuccess(response);
        }
    }
}
