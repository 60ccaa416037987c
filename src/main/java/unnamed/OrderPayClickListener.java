/*
 * Handles the order row's button. It reads the SSJOrder from the button's tag, then opens the
 * order detail for orders waiting for payment or delivery, or delivery tracking for delivered
 * orders. Any other state does nothing.
 */
package unnamed;

import android.view.View;

import net.tortador.lanatus.model.SSJOrder;

class OrderPayClickListener implements View.OnClickListener {
    final OrderAdapter adapter;

    OrderPayClickListener(OrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {

        SSJOrder order = (SSJOrder)view.getTag();
        int state = order.parseState();

        if (state == SSJOrder.OrderState.WAIT_PAY ||
                state == SSJOrder.OrderState.WAIT_DELIVERY) {
            OrderUtils.openOrderDetail(order, false, adapter.fragment.getActivity());
        } else if (state == SSJOrder.OrderState.DID_DELIVERY) {
            OrderUtils.openDelivery(order.delivery_name_id, order.delivery_id,
                    adapter.fragment.getActivity());
        }

    }
}
