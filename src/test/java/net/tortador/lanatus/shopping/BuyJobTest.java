/*
 * Drives the order screen, SSJCreateOrderActivity, built with one cake goods item and a scene
 * value. It covers buying for oneself and for someone else, address validation, quantity limits,
 * and postage requests including their retry. The open and build helpers make the screen from an
 * intent, and saveAddress, type and pickArea fill and save the inline address form the same way in
 * every test. Postage and order answers arrive later, so results are polled with
 * TestSupport.idleUntil and Shop.textIs. Shop.payAndReturn completes the payment step and returns
 * the order detail intent. The last test points the API at a local HttpServer that answers 503, to
 * count postage requests.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAddressShowActivity;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJOrderDetailActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJAddress;
import net.tortador.lanatus.model.SSJOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddressManager;
import unnamed.UserApi;

/**
 * Issue 9 job 3: buying an item. The address is typed in (or chosen), the quantity set, postage
 * fetched; paying goes through order/create and the Ping++ stand-in, which answers unpaid, so the
 * order detail shows the order unpaid. Someone-else-pays opens the detail sharing its pay page.
 */
public class BuyJobTest extends AppTestCase {

    /**
     * Returns the set-up activity. build is used instead where the controller is needed to drive
     * the lifecycle.
     */
    private static SSJCreateOrderActivity open(int scene) {
        return build(scene).get();
    }

    private static ActivityController<SSJCreateOrderActivity> build(int scene) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJCreateOrderActivity.class);
        // The totals asserted below imply a unit price of 38.0: two items without postage make
        // 76.0, two with 10.0 postage make 86.0, and one with postage makes 48.0.
        intent.putExtra(SSJCreateOrderActivity.KEY_GOODS, Shop.goods(Shop.cake()));
        intent.putExtra(SSJCreateOrderActivity.KEY_SCENE, scene);
        return Robolectric.buildActivity(SSJCreateOrderActivity.class, intent).setup();
    }

    /** Types a recipient and picks the area, then saves the address. */
    private static void saveAddress(SSJCreateOrderActivity create) {
        // Fills every field with valid values and picks the area before saving, so the save is
        // accepted.
        type(create, "张三", "13900000000", "科技园1号");
        pickArea(create);
        create.findViewById(R.id.address_save_btn).performClick();
    }

    private static void type(SSJCreateOrderActivity create, String name, String phone, String address) {
        ((EditText) create.findViewById(R.id.edit_name)).setText(name);
        ((EditText) create.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) create.findViewById(R.id.edit_address)).setText(address);
    }

    /** Picks 广东省/深圳市/南山区 with the three-level picker. */
    private static void pickArea(SSJCreateOrderActivity create) {
        create.findViewById(R.id.btn_area).performClick();
        OptionsPopupWindow picker = (OptionsPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // These indexes choose the area asserted in the first test, and they match what
        // SSJAddress.getPickerIndexBy returns for its codes in AddressJobTest.
        picker.setSelectOptions(3, 1, 2);
        ((ViewGroup) picker.getContentView()).getChildAt(0).performClick();
    }

    @Test
    public void typedAddressAndQuantityMakeAnOrderThatStaysUnpaid() {
        TestSupport.signInNewUser();
        final SSJCreateOrderActivity create = open(SSJEnum.PageType.Page1);
        // With no saved address, the inline edit form is shown.
        assertEquals(View.VISIBLE, Shop.visibility(create, R.id.address_edit_cell));

        type(create, "张三", "13900000000", "科技园1号");
        pickArea(create);
        assertEquals("广东省/深圳市/南山区", Shop.text(create, R.id.edit_area));
        create.findViewById(R.id.address_save_btn).performClick();
        // A valid save hides the form and fills the address cell. The title joins the name and
        // phone with four spaces.
        assertEquals(View.GONE, Shop.visibility(create, R.id.address_edit_cell));
        assertEquals("张三    13900000000", Shop.text(create, R.id.address_title));
        assertEquals("广东省 深圳市 南山区 科技园1号", Shop.text(create, R.id.address_subtitle));

        // order/postage: 10.00 under the free-postage amount.
        TestSupport.idleUntil("postage", Shop.textIs(create, R.id.delivery_money, "￥10.0"));
        create.findViewById(R.id.goods_count_plus).performClick();
        assertEquals("2", Shop.text(create, R.id.goods_edit_count));
        // 2 × 38.0 + 10.0 postage = 86.0. The plus tap triggers a fresh postage request for the
        // new count.
        TestSupport.idleUntil("postage for two", Shop.textIs(create, R.id.goods_total_price, "86.0"));

        // Pay by WeChat: order/create, then the charge goes to Ping++.
        create.findViewById(R.id.pay_weixin).performClick();
        // WeChat is chosen before confirming, and the order comes back with payment_type 3.
        create.findViewById(R.id.order_comfirm_btn).performClick();
        // The payment step is started for a result, so the test peeks the for-result queue without
        // consuming it before handing over to payAndReturn.
        TestSupport.idleUntil("the payment screen", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(create).peekNextStartedActivityForResult() != null;
            }
        });
        Intent detailIntent = Shop.payAndReturn(create);
        SSJOrder order = (SSJOrder) detailIntent.getSerializableExtra(SSJOrderDetailActivity.KEY_ORDER);
        // The payment answer is unpaid, so the order stays in WAIT_PAY.
        assertEquals(SSJOrder.OrderState.WAIT_PAY, order.parseState());
        assertEquals(3, order.payment_type);

        SSJOrderDetailActivity detail = Robolectric.buildActivity(SSJOrderDetailActivity.class, detailIntent).setup().get();
        // The detail screen refreshes the order, and the total shows with the currency sign only
        // after that.
        TestSupport.idleUntil("the refreshed order", Shop.textIs(detail, R.id.goods_total_price, "￥86.0"));
        assertEquals("待付款", Shop.text(detail, R.id.order_state));
        assertEquals("x 2", Shop.text(detail, R.id.goods_count));
        assertEquals("订单号: " + order.order_no, Shop.text(detail, R.id.order_no));
    }

    @Test
    public void someoneElsePaysOpensTheDetailSharingItsPayPage() {
        TestSupport.signInNewUser();
        SSJAddress address = new SSJAddress();
        address.recipient = "李四";
        address.mobile = "13800000000";
        address.province = 110000;
        address.city = 110100;
        address.district = 110105;
        address.address = "朝阳路2号";
        // is_default 1 lets the refreshed AddressManager choose this address by itself.
        address.is_default = 1;
        boolean[] done = {false};
        UserApi.addAddress(address, TestSupport.finished(done));
        TestSupport.idleUntil("account/add_address", TestSupport.flag(done));
        // The stored default address comes back chosen.
        AddressManager.getInstance().refresh();
        TestSupport.idleUntil("account/get_address", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AddressManager.getInstance().getSelectedAddress() != null;
            }
        });

        // In this scene the share tip is shown and the payment choice is hidden, so confirming
        // goes straight to the order detail.
        final SSJCreateOrderActivity create = open(SSJEnum.PageType.Page2);
        assertEquals(View.VISIBLE, Shop.visibility(create, R.id.share_tip_cell));
        assertEquals(View.GONE, Shop.visibility(create, R.id.pay_select_cell));
        assertEquals("北京市  朝阳区 朝阳路2号", Shop.text(create, R.id.address_subtitle));
        // The address cell opens the address list to choose another.
        create.findViewById(R.id.address_show_cell).performClick();
        // This consumes the address-list start, so the peek below sees only the order detail
        // started after confirming.
        assertEquals(SSJAddressShowActivity.class.getName(),
                shadowOf(create).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TestSupport.idleUntil("postage", Shop.textIs(create, R.id.delivery_money, "￥10.0"));
        create.findViewById(R.id.order_comfirm_btn).performClick();
        TestSupport.idleUntil("the order detail", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(create).peekNextStartedActivityForResult() != null;
            }
        });
        Intent detailIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        // KEY_AUTO_SHARE set to true makes the detail open its share panel by itself. The panel
        // shows only after setup, so it is polled.
        assertTrue(detailIntent.getBooleanExtra(SSJOrderDetailActivity.KEY_AUTO_SHARE, false));
        SSJOrderDetailActivity detail = Robolectric.buildActivity(SSJOrderDetailActivity.class, detailIntent).setup().get();
        final View share = detail.findViewById(R.id.shareView);
        TestSupport.idleUntil("the share panel", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return share.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("待付款", Shop.text(detail, R.id.order_state));
    }

    @Test
    public void missingRecipientMobileOrAddressIsRefusedWithItsMessage() {
        TestSupport.signInNewUser();
        SSJCreateOrderActivity create = open(SSJEnum.PageType.Page1);
        // The area is picked once up front, so each save below fails only on the field left out.
        pickArea(create);

        type(create, "", "13900000000", "科技园1号");
        create.findViewById(R.id.address_save_btn).performClick();
        // An empty name and an empty address give the same message. A seven-digit phone gets its
        // own message about eleven digits.
        assertEquals("请补全收货地址", ShadowToast.getTextOfLatestToast());

        type(create, "张三", "1390000", "科技园1号");
        create.findViewById(R.id.address_save_btn).performClick();
        assertEquals("请确保您的手机号为11位数字", ShadowToast.getTextOfLatestToast());

        type(create, "张三", "13900000000", "");
        create.findViewById(R.id.address_save_btn).performClick();
        assertEquals("请补全收货地址", ShadowToast.getTextOfLatestToast());
        // After a refused save the form stays open.
        assertEquals(View.VISIBLE, Shop.visibility(create, R.id.address_edit_cell));

        // Nothing is ordered while the address is not saved.
        create.findViewById(R.id.order_comfirm_btn).performClick();
        // Confirming without a saved address is refused with its own message.
        assertEquals("请先保存您的收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quantityNeverGoesBelowOne() {
        TestSupport.signInNewUser();
        SSJCreateOrderActivity create = open(SSJEnum.PageType.Page1);
        // Minus at 1 leaves the count at 1 in both the edit field and the summary.
        create.findViewById(R.id.goods_count_minus).performClick();
        assertEquals("1", Shop.text(create, R.id.goods_edit_count));
        assertEquals("x 1", Shop.text(create, R.id.goods_count));
        create.findViewById(R.id.goods_count_plus).performClick();
        create.findViewById(R.id.goods_count_plus).performClick();
        create.findViewById(R.id.goods_count_minus).performClick();
        // 1, then plus to 2, plus to 3, minus back to 2.
        assertEquals("2", Shop.text(create, R.id.goods_edit_count));
        // Without an address there is no postage ("包邮"), so the total is the goods alone.
        assertEquals("76.0", Shop.text(create, R.id.goods_total_price));
    }

    @Test
    public void minusAtOneAsksPostageForOne() {
        TestSupport.signInNewUser();
        SSJCreateOrderActivity create = open(SSJEnum.PageType.Page1);
        saveAddress(create);
        TestSupport.idleUntil("postage", Shop.textIs(create, R.id.delivery_money, "￥10.0"));
        create.findViewById(R.id.goods_count_minus).performClick();
        // A count of 1 is priced at once (the server refuses a count of 0).
        TestSupport.idleFor(1000);
        // After a second of idling, the busy bar must be hidden. The total is 38.0 + 10.0 = 48.0
        // for one item.
        assertEquals(View.INVISIBLE, Shop.visibility(create, R.id.delivery_busy_bar));
        assertEquals("48.0", Shop.text(create, R.id.goods_total_price));
    }

    @Test
    public void failingPostageIsAskedAgainOnlyWhileTheScreenIsShown() throws Exception {
        TestSupport.signInNewUser();
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only postage requests are counted, but every request gets a 503 with a short
                // body.
                if (exchange.getRequestURI().getPath().endsWith("order/postage")) {
                    asked.incrementAndGet();
                }
                byte[] body = "down".getBytes("UTF-8");
                exchange.sendResponseHeaders(503, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        down.start();
        // The lanatus.api.base property is set to the local server, so requests made after this
        // reach it and can be counted.
        System.setProperty("lanatus.api.base", "http://127.0.0.1:" + down.getAddress().getPort() + "/");
        try {
            ActivityController<SSJCreateOrderActivity> controller = build(SSJEnum.PageType.Page1);
            saveAddress(controller.get());
            // Saving asks twice; both failures make one retry 5 s later.
            TestSupport.idleUntil("postage asked again", Shop.atLeast(asked, 3));
            // The screen is taken through pause, stop and destroy. Each idle below then jumps 6
            // seconds, past the 5 s retry, while the real sleeps give requests on other threads
            // time to arrive.
            controller.pause().stop().destroy();
            for (int i = 0; i < 3; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            // The count must still be 3, so no retry fires once the screen is gone.
            assertEquals(3, asked.get());
        } finally {
            // The server is stopped even when an assertion fails.
            down.stop(0);
            TestSupport.backend();
        }
    }
}
