/*
 * Checks the order list activity: a ViewPager of fragment tabs, each a paged list of orders loaded
 * from the server with a trailing loading row while more may follow. One test creates eleven
 * orders and cancels one to check page size, paging by the loading row, newest-first order, the
 * state filter of the unpaid tab and the row click. Another points the API at a closed port so
 * that a failed refresh must stop its indicator and keep its rows. The third feeds OrderAdapter
 * hand-made orders of five states and checks each row's button text, state label, enabled flag and
 * what its button starts.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJOrderDetailActivity;
import net.tortador.lanatus.activity.SSJOrderListActivity;
import net.tortador.lanatus.model.SSJOrder;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.OrderApi;
import unnamed.OrderAdapter;
import unnamed.OrderListFragment;

/** Issue 9 job 4: the order tabs (all / unpaid / paid / shipped) from order/query. */
public class OrderListJobTest extends AppTestCase {

    private static ListView tab(SSJOrderListActivity activity, int index) {
        // Setting the current item alone may leave the fragment's view unbuilt; instantiateItem
        // then finishUpdate commits the pager adapter's pending fragment work, so
        // fragment.getView() can be read.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.order_view_pager);
        pager.setCurrentItem(index);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return (ListView) fragment.getView().findViewById(R.id.list_view);
    }

    private static BooleanSupplier rows(final ListView list, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The count includes the loading row when one is shown.
                return list.getAdapter().getCount() == count;
            }
        };
    }

    @Test
    public void ordersShowUnderTheTabsOfTheirStateAndARowOpensTheDetail() {
        TestSupport.signInNewUser();
        SSJOrder unpaid = Shop.createOrder();
        // Ten orders from this loop and the first, plus one more to cancel: eleven in all, the
        // cancelled one newest.
        for (int i = 0; i < 9; i++) {
            Shop.createOrder();
        }
        SSJOrder cancelled = Shop.createOrder();
        boolean[] done = {false};
        // finished(done) sets the flag when the call completes, and the wait polls that flag.
        OrderApi.cancelByUser(cancelled.order_no, TestSupport.finished(done));
        TestSupport.idleUntil("order/cancel_by_user", TestSupport.flag(done));

        SSJOrderListActivity activity = Robolectric.buildActivity(SSJOrderListActivity.class).setup().get();
        // All orders, newest first, ten a page: the loading row fetches the next page.
        final ListView all = tab(activity, 0);
        // 11 rows: ten orders on the first page plus the loading row at position 10.
        TestSupport.idleUntil("the first page of all orders", rows(all, 11));
        assertEquals(cancelled.order_no, ((SSJOrder) all.getAdapter().getItem(0)).order_no);
        // Building the loading row's view fetches the next page, after which position 10 holds the
        // oldest order, the first one created.
        all.getAdapter().getView(10, null, all);
        TestSupport.idleUntil("the last order", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return all.getAdapter().getItem(10) instanceof SSJOrder;
            }
        });
        assertEquals(unpaid.order_no, ((SSJOrder) all.getAdapter().getItem(10)).order_no);

        // The unpaid tab leaves the cancelled order out.
        ListView unpaidTab = tab(activity, 1);
        // Ten unpaid orders and no loading row; the oldest sits at position 9.
        TestSupport.idleUntil("unpaid orders", rows(unpaidTab, 10));
        assertEquals(unpaid.order_no, ((SSJOrder) unpaidTab.getAdapter().getItem(9)).order_no);

        // A row opens the order detail (request 2358).
        unpaidTab.performItemClick(null, 9, 9);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SSJOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.order_no, ((SSJOrder) detail.getSerializableExtra("key_order")).order_no);
    }

    @Test
    public void aRefreshThatFailsOnTheNetworkStopsItsIndicatorAndKeepsTheRows() throws Exception {
        TestSupport.signInNewUser();
        Shop.createOrder();
        SSJOrderListActivity activity = Robolectric.buildActivity(SSJOrderListActivity.class).setup().get();
        ListView all = tab(activity, 0);
        TestSupport.idleUntil("the order", rows(all, 1));

        // nothing listens on a port just closed
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("lanatus.api.base", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.order_view_pager);
        // The same fragment as tab 0 is returned, so its refresh layout drives the list read
        // above.
        final OrderListFragment fragment = (OrderListFragment) pager.getAdapter().instantiateItem(pager, 0);
        fragment.refreshLayout.autoRefresh();
        TestSupport.idleUntil("the refresh indicator to stop", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !fragment.refreshLayout.isRefreshing();
            }
        });
        // The failed refresh neither clears the one row nor adds a loading row.
        assertEquals(1, all.getAdapter().getCount());
        TestSupport.backend();
    }

    @Test
    public void orderStatesMapToTheirRowButtonAndAction() {
        TestSupport.awaitUser();
        SSJOrderListActivity activity = Robolectric.buildActivity(SSJOrderListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.order_view_pager);
        // The fragment is the adapter's host, so button clicks start activities from this
        // activity.
        OrderListFragment fragment = (OrderListFragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        List<Object> orders = new ArrayList<Object>();
        // Each state's expected button text and label sit at the same index in the arrays below.
        int[] states = {100, 250, 300, 400, 501};
        for (int state : states) {
            SSJOrder order = new SSJOrder();
            order.order_no = "no-" + state;
            order.state = state;
            order.goods = Shop.goods(Shop.cake());
            order.delivery_name_id = 3;
            order.delivery_id = "SF1000000001";
            orders.add(order);
        }
        OrderAdapter adapter = new OrderAdapter(fragment, orders);
        String[] buttons = {"付款", "付款", "订单详情", "查询物流", "订单失效"};
        String[] labels = {"待付款", "待付款", "已付款", "已发货", "已失效"};
        for (int i = 0; i < states.length; i++) {
            View row = adapter.getView(i, null, null);
            Button button = (Button) row.findViewById(R.id.order_pay_button);
            assertEquals(buttons[i], button.getText().toString());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.order_state)).getText().toString());
            // Only the last state, 501, has its button disabled.
            assertEquals(i < 4, button.isEnabled());
        }
        // Unpaid opens the detail; shipped opens the parcel tracking.
        adapter.getView(1, null, null).findViewById(R.id.order_pay_button).performClick();
        assertEquals(SSJOrderDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        adapter.getView(3, null, null).findViewById(R.id.order_pay_button).performClick();
        Intent delivery = shadowOf(activity).getNextStartedActivity();
        assertEquals("SF1000000001", delivery.getStringExtra("key_delivery_id"));
        assertEquals(3, delivery.getIntExtra("key_company_id", 0));
    }
}
