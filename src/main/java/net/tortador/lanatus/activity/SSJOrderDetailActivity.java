/*
 * onCreate takes the order from the intent and shows it at once. refreshOrder then loads the
 * server copy, replaces the shared order field and redraws. updateViews decides from parseState
 * which controls are visible, and the click handlers read the state again at click time, so they
 * act on whatever copy is current. Cancelling and refreshing both end in another refresh. The
 * auto-share is offered once, after the first refresh.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum.NullableCode;
import net.tortador.lanatus.model.SSJOrder;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.view.SSJShareView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.OrderApi;
import unnamed.OrderUtils;
import unnamed.PaymentLauncher;
import unnamed.ResponseCallback;

/**
 * One order, refreshed from order/get_by_no. An unpaid order can be paid (the charge goes to
 * Ping++) or cancelled; a shipped one opens its parcel tracking. With "key_auto_share" the
 * help-pay page is offered for sharing once the order is loaded.
 */
public class SSJOrderDetailActivity extends SSJBaseActivity {

    /**
     * Must carry a serializable SSJOrder; onCreate and updateViews use it without a null check.
     */
    public static final String KEY_ORDER = "key_order";
    public static final String KEY_AUTO_SHARE = "key_auto_share";

    /**
     * Replaced wholesale by each successful refresh, so a payment type picked on screen gives way
     * to the server's value.
     */
    SSJOrder order = null;
    /**
     * Cleared after its first use so later refreshes, such as after a cancel, do not offer the
     * share again.
     */
    boolean autoShare = false;

    private TextView mOrderState;
    private TextView mOrderNo;
    private TextView mAddressTitle;
    private TextView mAddressSubtitle;
    private ImageView mGoodsImage;
    private TextView mGoodsTitle;
    private TextView mGoodsPrice;
    private TextView mGoodsCount;
    private TextView mDeliveryMoney;
    private TextView mGoodsTotalPrice;
    private LinearLayout mPaySelectCell;
    RelativeLayout mPayAlipay;
    ImageView mPayAlipayImageview;
    RelativeLayout mPayWeixin;
    ImageView mPayWeixinImageview;
    private Button mCancelBtn;
    private Button mActionBtn;
    private SSJShareView mShareView;

    /**
     * Must run after setContentView, or every lookup returns null.
     */
    private void assignViews() {
        mOrderState = (TextView) findViewById(R.id.order_state);
        mOrderNo = (TextView) findViewById(R.id.order_no);
        mAddressTitle = (TextView) findViewById(R.id.address_title);
        mAddressSubtitle = (TextView) findViewById(R.id.address_subtitle);
        mGoodsImage = (ImageView) findViewById(R.id.goods_image);
        mGoodsTitle = (TextView) findViewById(R.id.goods_title);
        mGoodsPrice = (TextView) findViewById(R.id.goods_price);
        mGoodsCount = (TextView) findViewById(R.id.goods_count);
        mDeliveryMoney = (TextView) findViewById(R.id.delivery_money);
        mGoodsTotalPrice = (TextView) findViewById(R.id.goods_total_price);
        mPaySelectCell = (LinearLayout) findViewById(R.id.pay_select_cell);
        mPayAlipay = (RelativeLayout) findViewById(R.id.pay_alipay);
        mPayAlipayImageview = (ImageView) findViewById(R.id.pay_alipay_imageview);
        mPayWeixin = (RelativeLayout) findViewById(R.id.pay_weixin);
        mPayWeixinImageview = (ImageView) findViewById(R.id.pay_weixin_imageview);
        mCancelBtn = (Button) findViewById(R.id.order_cancel_btn);
        mActionBtn = (Button) findViewById(R.id.order_action_btn);
        mShareView = (SSJShareView) findViewById(R.id.shareView);
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    /**
     * Only the two request codes here get a response; a pay result that is not RESULT_OK, and any
     * other code, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As on the order screen: the pay result opens a fresh detail screen (2358), and this one
        // closes when that one returns.
        if (requestCode == 1258) {
            if (resultCode == RESULT_OK) {
                PaymentLauncher.handlePayResult(data, this);
            }
        } else if (requestCode == SSJCreateOrderActivity.REQUEST_CODE_DETAIL) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (SSJOrder) getIntent().getSerializableExtra(KEY_ORDER);
        autoShare = getIntent().getBooleanExtra(KEY_AUTO_SHARE, false);

        // The order of calls matters: views are found before listeners are attached, and the
        // intent's copy is drawn before the refresh replaces it.
        setContentView(R.layout.activity_order_detail);
        initActionBar();
        assignViews();
        initActionListener();
        updateViews();
        refreshOrder();
    }

    private void initActionListener() {
        View.OnClickListener payChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view other than the WeChat row counts as Alipay.
                order.payment_type = view == mPayWeixin ? NullableCode.Code3 : NullableCode.Code1;
                updatePaySelect();
            }
        };
        mPayAlipay.setOnClickListener(payChangeListener);
        mPayWeixin.setOnClickListener(payChangeListener);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed in onResponseFinished, not in the success or error branch.
                showProgressDialog("正在取消订单 ...");
                OrderApi.cancelByUser(order.order_no, new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        showToast("订单已取消");
                        // Reloading picks up the new state, and updateViews then hides the cancel
                        // and pay controls.
                        refreshOrder();
                    }

                    @Override
                    public void onResponseError(int code, JSONObject response) {
                        OrderUtils.showOrderError(code, "取消订单失败，请稍后重试!");
                    }

                    @Override
                    public void onResponseFinished() {
                        hideProgressDialog();
                    }
                });
            }
        });

        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time from the current order, which may be newer than
                // the one shown when the screen opened.
                int state = order.parseState();
                if (state == SSJOrder.OrderState.WAIT_PAY) {
                    showProgressDialog("正在获取支付信息 ...");
                    // This callback only closes the dialog; its success and error bodies do
                    // nothing.
                    OrderUtils.fetchPayCharge(order, SSJOrderDetailActivity.this, new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                        }

                        @Override
                        public void onResponseError(int code, JSONObject response) {
                        }

                        @Override
                        public void onResponseFinished() {
                            hideProgressDialog();
                        }
                    });
                } else if (state == SSJOrder.OrderState.DID_DELIVERY) {
                    // Only the unpaid and shipped states act here; in the other states updateViews
                    // hides the button.
                    OrderUtils.openDelivery(order.delivery_name_id, order.delivery_id, SSJOrderDetailActivity.this);
                }
            }
        });
    }

    /**
     * Loads the order by number and redraws. The autoShare check runs in the finished callback.
     */
    final void refreshOrder() {
        OrderApi.getByNo(order.order_no, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                try {
                    // Gson parses the "data" object into a new order. A missing "data" throws
                    // JSONException, which is logged, and the old order stays on screen.
                    order = new Gson().fromJson(response.getJSONObject("data").toString(), SSJOrder.class);
                    updateViews();
                } catch (JSONException e) {
                    AppLogger.error(e.toString());
                }
            }

            @Override
            public void onResponseError(int code, JSONObject response) {
                OrderUtils.showOrderError(code, "获取订单失败，请稍后重试!");
            }

            @Override
            public void onResponseFinished() {
                // The flag is cleared before sharing, so the share is offered only once per
                // screen.
                if (autoShare) {
                    autoShare = false;
                    shareHelpPay();
                }
            }
        });
    }

    /**
     * Offers the page where someone else pays for this order.
     */
    final void shareHelpPay() {
        // The share uses the first goods item's title and image.
        SSJOrderGoods goods = order.goods.get(0);
        mShareView.setUp("帮我付款", goods.item.item_title, order.help_pay_url, null,
                goods.item.getSingleImgUrl());
        mShareView.show();
    }

    final void updatePaySelect() {
        // Any payment type other than WeChat counts as Alipay, as on the order screen.
        if (order.payment_type != NullableCode.Code3.intValue()) {
            // After this step payment_type holds only Code1 or Code3.
            order.payment_type = NullableCode.Code1;
        }
        // One flag drives both icons: the chosen row gets icon_choice_p and the other gets
        // icon_choice_n.
        boolean weixin = order.payment_type == NullableCode.Code3.intValue();
        mPayAlipayImageview.setImageResource(weixin ? R.mipmap.icon_choice_n : R.mipmap.icon_choice_p);
        mPayWeixinImageview.setImageResource(weixin ? R.mipmap.icon_choice_p : R.mipmap.icon_choice_n);
    }

    /**
     * Runs with the intent's copy and again after each refresh, so each step must set every view
     * it touches.
     */
    final void updateViews() {
        mOrderNo.setText("订单号: " + order.order_no);
        mAddressTitle.setText(order.fullPerson());
        mAddressSubtitle.setText(order.recipient_address);

        // With no goods this block is skipped and the goods views keep their earlier contents.
        if (order.goods != null && order.goods.size() > 0) {
            SSJOrderGoods goods = order.goods.get(0);
            loadRemoteImage(mGoodsImage, goods.item.getSingleImgUrl(), R.mipmap.bg_photo);
            mGoodsTitle.setText(goods.item.item_title);
            // Prices are in cents: 1990 shows as "￥19.9".
            mGoodsPrice.setText("￥" + goods.price / 100.0f);
            mGoodsCount.setText("x " + goods.goods_count);
        }
        // Amounts are in cents.
        if (order.delivery_money > 0) {
            // Zero or less shows the free-shipping label instead of an amount.
            mDeliveryMoney.setText("￥" + order.delivery_money / 100.0f);
        } else {
            mDeliveryMoney.setText("包邮");
        }
        mGoodsTotalPrice.setText("￥" + order.getTotalPrice() / 100.0f);

        int state = order.parseState();
        // Everything is reset to the default first, because updateViews runs again after a
        // refresh. Controls shown for an unpaid order must disappear once its state changes.
        mPaySelectCell.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mActionBtn.setVisibility(View.VISIBLE);
        // Unpaid: the payment picker and cancel button are shown, and the action button pays.
        if (state == SSJOrder.OrderState.WAIT_PAY) {
            mOrderState.setText(R.string.order_state_unpay);
            mPaySelectCell.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText("付款");
            updatePaySelect();
        } else if (state == SSJOrder.OrderState.WAIT_DELIVERY) {
            mOrderState.setText(R.string.order_state_paid);
            mActionBtn.setVisibility(View.GONE);
        } else if (state == SSJOrder.OrderState.DID_DELIVERY) {
            mOrderState.setText(R.string.order_state_shipped);
            mActionBtn.setText("查询物流");
        } else {
            // Any state not matched above, cancelled ones included, gets the invalid label and no
            // action.
            mOrderState.setText(R.string.order_state_invalid);
            mActionBtn.setVisibility(View.GONE);
        }
    }
}
