/*
 * Opens the order detail activity on an order passed in its intent and follows what it shows and
 * starts. An unpaid order created on the backend is refreshed from only its number, paid without
 * completing and then cancelled; a shipped order built locally opens the parcel tracking screen,
 * whose trace, header and copy button are checked; and a tracking screen for an unknown parcel
 * shows its empty header. Server answers are awaited with TestSupport.idleUntil and Shop's text
 * conditions, and started activities are read from Robolectric shadows and then built from their
 * intents to follow the flow.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJDeliveryActivity;
import net.tortador.lanatus.activity.SSJOrderDetailActivity;
import net.tortador.lanatus.model.SSJOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 9 job 5: the order detail refreshes from order/get_by_no; paying goes through the Ping++
 * stand-in and leaves the order unpaid; cancelling invalidates it; a shipped order opens its
 * parcel tracking (order/express, newest first, the number copied).
 */
public class OrderDetailJobTest extends AppTestCase {

    private static SSJOrderDetailActivity open(SSJOrder order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJOrderDetailActivity.class);
        // setup() runs create, start and resume, so the returned activity is ready for clicks.
        intent.putExtra(SSJOrderDetailActivity.KEY_ORDER, order);
        return Robolectric.buildActivity(SSJOrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailRefreshesPaysUnpaidAndCancels() {
        TestSupport.signInNewUser();
        SSJOrder created = Shop.createOrder();
        // Only the number is known locally; order/get_by_no fills in the rest.
        SSJOrder order = new SSJOrder();
        order.order_no = created.order_no;
        final SSJOrderDetailActivity detail = open(order);
        // The goods title is the sign that the refresh answer has been applied; the other fields
        // are checked only after it.
        TestSupport.idleUntil("the refreshed order", Shop.textIs(detail, R.id.goods_title, "抹茶蛋糕"));
        assertEquals("待付款", Shop.text(detail, R.id.order_state));
        assertEquals("张三    13900000000", Shop.text(detail, R.id.address_title));
        assertEquals("￥48.0", Shop.text(detail, R.id.goods_total_price));
        assertEquals(View.VISIBLE, Shop.visibility(detail, R.id.order_cancel_btn));

        // Pay: order/get_charge, then the Ping++ stand-in answers unpaid.
        detail.findViewById(R.id.order_action_btn).performClick();
        // The pay click needs a server answer before the payment screen starts for a result; peek
        // leaves that intent in place for Shop.payAndReturn.
        TestSupport.idleUntil("the payment screen", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(detail).peekNextStartedActivityForResult() != null;
            }
        });
        Intent again = Shop.payAndReturn(detail);
        // The detail is rebuilt from the intent payAndReturn gives back, and must load the order
        // again.
        SSJOrderDetailActivity after = Robolectric.buildActivity(SSJOrderDetailActivity.class, again).setup().get();
        TestSupport.idleUntil("the order after paying", Shop.textIs(after, R.id.goods_title, "抹茶蛋糕"));
        assertEquals("待付款", Shop.text(after, R.id.order_state));

        // Cancel: order/cancel_by_user, then the refreshed order is no longer valid.
        after.findViewById(R.id.order_cancel_btn).performClick();
        TestSupport.idleUntil("the cancelled order", Shop.textIs(after, R.id.order_state, "已失效"));
        // Once the order is invalid, both the cancel and action buttons are GONE, not just
        // disabled.
        assertEquals(View.GONE, Shop.visibility(after, R.id.order_cancel_btn));
        assertEquals(View.GONE, Shop.visibility(after, R.id.order_action_btn));
    }

    @Test
    public void shippedOrderTracksItsParcelNewestFirst() {
        TestSupport.signInNewUser();
        SSJOrder shipped = new SSJOrder();
        // The labels are checked right after setup, before any idling, so they come from these
        // local fields and not from a server answer.
        shipped.order_no = "not-on-the-server";
        shipped.state = 400;
        shipped.delivery_name_id = 3;
        shipped.delivery_id = "SF1000000001";
        shipped.goods = Shop.goods(Shop.cake());
        SSJOrderDetailActivity detail = open(shipped);
        assertEquals("已发货", Shop.text(detail, R.id.order_state));
        assertEquals("查询物流", Shop.text(detail, R.id.order_action_btn));
        detail.findViewById(R.id.order_action_btn).performClick();
        // Unlike paying, tracking is started without a result.
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(SSJDeliveryActivity.class.getName(), track.getComponent().getClassName());

        SSJDeliveryActivity delivery = Robolectric.buildActivity(SSJDeliveryActivity.class, track).setup().get();
        // The company name for delivery_name_id 3 and the number are joined by four spaces.
        assertEquals("顺丰快递    SF1000000001", Shop.text(delivery, R.id.delivery_com_and_id));
        final ListView trace = (ListView) delivery.findViewById(R.id.delivery_state_list_view);
        // Waits for three trace entries; position 0 must be the newest one.
        TestSupport.idleUntil("order/express", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return trace.getAdapter().getCount() == 3;
            }
        });
        View newest = trace.getAdapter().getView(0, null, trace);
        assertEquals("派送中\n2016-07-02 10:05:00",
                ((TextView) newest.findViewById(R.id.delivery_state_text_view)).getText().toString());
        assertEquals("你的礼盒正在\n马不停蹄的奔向你", Shop.text(delivery, R.id.delivery_header_view));

        delivery.findViewById(R.id.delivery_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the number alone as the clip's first item.
        assertEquals("SF1000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back closes the screen.
        delivery.findViewById(R.id.ssj_action_bar).findViewById(R.id.action_bar_back_btn).performClick();
        assertEquals(true, delivery.isFinishing());
    }

    @Test
    public void unknownParcelShowsNoTrace() {
        TestSupport.awaitUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJDeliveryActivity.class);
        intent.putExtra(SSJDeliveryActivity.KEY_COMPANY_ID, 5);
        intent.putExtra(SSJDeliveryActivity.KEY_DELIVERY_ID, "YT0");
        final SSJDeliveryActivity delivery = Robolectric.buildActivity(SSJDeliveryActivity.class, intent).setup().get();
        // The company id and number go straight into the intent; the header only shows the
        // no-trace text after order/express has answered.
        TestSupport.idleUntil("order/express", Shop.textIs(delivery, R.id.delivery_header_view, "暂无物流信息"));
    }
}
