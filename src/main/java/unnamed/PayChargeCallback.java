/*
 * Handles the reply to a charge request for an existing order. The charge string under data goes
 * to the payment launcher, and every event is forwarded to an optional delegate.
 */
package unnamed;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.model.SSJOrder;

import org.json.JSONException;
import org.json.JSONObject;

final class PayChargeCallback implements ResponseCallback
{

    final SSJOrder order;
    final SSJBaseActivity activity;
    final ResponseCallback delegate;

    PayChargeCallback(SSJOrder order, SSJBaseActivity activity, ResponseCallback delegate)
    {
        this.order = order;
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onResponseError(int code, JSONObject response)
    {
        if (delegate != null) {
            delegate.onResponseError(code, response);
        }
        // The toast shows whether or not a delegate is set, and two codes get specific text.
        OrderUtils.showOrderError(code, "获取支付数据失败，请稍后重试!");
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
            String jsonChargeString = data.getString("pingxx_charge");
            PaymentLauncher.launchPayment(jsonChargeString, order, activity);
        } catch (JSONException e) {
            AppLogger.error(e.toString());
        }

        // This also runs after a JSON error, which is only logged, so the delegate is told of
        // success either way.
        if (delegate != null) {
            delegate.onResponseSuccess(response);
        }
    }
}
