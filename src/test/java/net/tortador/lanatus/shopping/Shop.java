/*
 * Builds the fixtures and checks the shopping tests share: one cake item and its goods list, an
 * order created on the backend through OrderApi, and helpers that read views or poll conditions.
 * createOrder holds the test by idling until the create call reports finished, so the order it
 * returns carries order_no only after a success. payAndReturn drives the chain of for-result
 * starts an activity makes: it runs the payment activity, feeds its result back, and expects the
 * activity to open the order detail next. The BooleanSupplier helpers read live state on every
 * call, so they can be handed to TestSupport.idleUntil for polling.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.model.SSJOrder;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import unnamed.OrderApi;
import unnamed.ResponseCallback;

/** Steps the shopping tests share: an item to buy, an order made through OrderApi, paying. */
final class Shop {
    private Shop() {
    }

    /** The seed's own item 抹茶蛋糕 (id 2, 38.00). */
    static SSJSingle cake() {
        SSJSingle item = new SSJSingle();
        item.item_id = 2;
        item.item_title = "抹茶蛋糕";
        // 3800 matches the 38.00 above, so prices are held in hundredths.
        item.item_price = 3800;
        item.type = SSJSingle.TYPE_ZIYING;
        return item;
    }

    /**
     * Wraps one item in a one-line goods list, the shape SSJOrder.goods takes; each call makes a
     * new list.
     */
    static ArrayList<SSJOrderGoods> goods(SSJSingle item) {
        ArrayList<SSJOrderGoods> goods = new ArrayList<SSJOrderGoods>();
        goods.add(new SSJOrderGoods(item));
        return goods;
    }

    /** Creates an order for the signed-in user through order/create and returns it. */
    static SSJOrder createOrder() {
        final SSJOrder order = new SSJOrder();
        // Division runs before the string concatenation, so the client number is whole seconds:
        // 12,345,678 ms gives "12345". Two orders made within the same second share it.
        order.client_no = "" + System.currentTimeMillis() / 1000;
        order.recipient = "张三";
        order.recipient_mobile = "13900000000";
        order.recipient_address = "广东省 深圳市 南山区 科技园1号";
        order.goods = goods(cake());
        order.delivery_money = 1000;
        order.province_code = 440000;
        order.city_code = 440300;
        // A one-slot array lets the anonymous callback set the flag that the wait below polls.
        final boolean[] done = {false};
        OrderApi.createOrder(order, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                // Only a success fills order_no; after an error the returned order keeps it unset.
                order.order_no = json.optJSONObject("data").optString("order_no");
            }

            @Override
            public void onResponseError(int code, JSONObject body) {
            }

            @Override
            public void onResponseFinished() {
                // Runs after both success and error, so the wait ends either way.
                done[0] = true;
            }
        });
        // Idles until the finished callback has run; without this the order would be returned
        // before the backend answered.
        TestSupport.idleUntil("order/create", TestSupport.flag(done));
        return order;
    }

    /**
     * Runs the payment the activity started (request 1258) through the Ping++ stand-in and hands
     * its result back; returns the intent of the order detail the result opens (request 2358).
     */
    static Intent payAndReturn(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the oldest for-result start not yet read, so the payment must be the first one
        // still queued.
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals(1258, pay.requestCode);
        assertEquals("net.tortador.lanatus.wxapi.WXPayEntryActivity", pay.intent.getComponent().getClassName());
        // setup creates, starts and resumes the payment activity, which sets the result code and
        // intent read on the next line.
        WXPayEntryActivity payment = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).setup().get();
        // receiveResult delivers that result to the original activity's onActivityResult, which
        // must start the detail activity for the next check.
        shadow.receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        ShadowActivity.IntentForResult detail = shadow.getNextStartedActivityForResult();
        assertEquals(2358, detail.requestCode);
        return detail.intent;
    }

    /**
     * Casts to TextView, so an id naming another kind of view fails with ClassCastException, and a
     * missing id fails on null.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same read under any view root rather than the activity's window.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text again on each call, so idleUntil can poll until the screen shows value; value
     * must be non-null since equals is called on it.
     */
    static BooleanSupplier textIs(final Activity activity, final int id, final String value) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return value.equals(text(activity, id));
            }
        };
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE as an int, ready for assertEquals.
     */
    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The cast fails if the id names a plain view.
     */
    static ViewGroup group(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    /** Holds once the counter (requests a test server has seen) reaches the count. */
    static BooleanSupplier atLeast(final AtomicInteger counter, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // With count 3 this turns true once the third request is counted and stays true
                // after.
                return counter.get() >= count;
            }
        };
    }
}
