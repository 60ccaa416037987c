/*
 * Checkout screen for a single item. It reads a goods list and a scene value from the launching
 * intent and shows the item. The user then enters or picks a delivery address, changes the count
 * and chooses a payment option before the order is handed to OrderUtils.payOrder. One shared
 * SSJOrder collects all input, and updateAddressForOrder, updatePostage and
 * updateGoodsCountAndPrice keep it in step with the screen. Postage is fetched asynchronously:
 * delivery_money is -1 while a query is outstanding, a serial number drops stale replies, and
 * failures retry after 5 s. onCreate must set the layout and assign views before anything touches
 * them, and onResume refreshes address and postage each time the screen returns.
 */
package net.tortador.lanatus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.core.SSJEnum.NullableCode;
import net.tortador.lanatus.core.SSJEnum.PageType;
import net.tortador.lanatus.model.SSJAddress;
import net.tortador.lanatus.model.SSJOrder;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.model.SSJSingle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.OptionsPopupWindow;
import unnamed.AppLogger;
import unnamed.LoadingDialog;
import unnamed.OrderApi;
import unnamed.OrderUtils;
import unnamed.PaymentLauncher;
import unnamed.ResponseCallback;

public class SSJCreateOrderActivity extends SSJBaseActivity {

    /**
     * Any result that arrives with this request code finishes this screen in onActivityResult,
     * whatever its result code.
     */
    public static final int REQUEST_CODE_DETAIL = 2358;
    /**
     * Intent extra keys shared by gotoActivity, which writes them, and onCreate, which reads them;
     * KEY_SCENE holds the buy scene and KEY_GOODS the serializable goods list.
     */
    public static String KEY_SCENE = "key_scene";
    public static String KEY_GOODS = "key_goods";

    RelativeLayout mView;
    private TextView mGoodsBottomPrice;
    private Button mOrderComfirmBtn;
    LinearLayout mAddressEditCell;
    EditText mEditName;
    EditText mEditPhone;
    TextView mEditArea;
    private ImageButton mBtnArea;
    EditText mEditAddress;
    EditText mEditPostcode;
    private Button mAddressSaveBtn;
    private LinearLayout mAddressShowCell;
    private ImageView mIconAddress;
    private TextView mAddressTitle;
    private TextView mAddressSubtitle;
    private LinearLayout mOrderCell;
    private ImageView mGoodsImage;
    private TextView mGoodsTitle;
    private TextView mPriceFlag;
    private TextView mGoodsPrice;
    private TextView mGoodsHighPrice;
    private TextView mGoodsCount;
    private TextView mGoodsEditCount;
    ImageButton mGoodsCountMinus;
    ImageButton mGoodsCountPlus;
    private TextView mDeliveryMoney;
    private ProgressBar mDeliveryBusyBar;
    EditText mEditNote;
    private TextView mGoodsTotalPrice;
    private TextView mPriceFlag2;
    private LinearLayout mShareTipCell;
    private LinearLayout mPaySelectCell;
    RelativeLayout mPayAlipay;
    ImageView mPayAlipayImageview;
    RelativeLayout mPayWeixin;
    ImageView mPayWeixinImageview;

    OptionsPopupWindow mPopup;
    /**
     * Region codes from the last picker selection, kept as strings and parsed to int only when the
     * address is saved; they stay null until a selection is made.
     */
    String province_code = null;
    String city_code = null;
    String district_code = null;
    /**
     * Picker positions of the last selection, fed back to the picker so it reopens where the user
     * left it; all start at 0.
     */
    int province_index = 0;
    int city_index = 0;
    int district_index = 0;

    /**
     * Created fresh in onCreate and filled step by step by the listeners and update methods before
     * submission.
     */
    SSJOrder order = null;
    LoadingDialog mProgressDialog;
    /**
     * Incremented for each postage query; a reply is applied only if its flag equals the current
     * value.
     */
    int postageRequestSerial = 0;
    // Created on the main thread with the activity, so the retries run there.
    private final Handler postageRetryHandler = new Handler();

    /**
     * Set by the launcher through KEY_SCENE. Page1 shows the payment choices; any other scene
     * shows the share tip instead, and Page2 also fixes the payer fields at submission.
     */
    int mBuyScene = PageType.Page1;

    /**
     * Picker data from SSJAddress.getPickerDataSource, indexed by province, then city within
     * province, then district within city.
     */
    private ArrayList<String> options1Items = null;
    private ArrayList<ArrayList<String>> options2Items = null;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = null;

    /**
     * Must run after setContentView, because every lookup reads the activity_create_order layout;
     * the loading dialog is also created here.
     */
    private void assignViews() {
        mView = (RelativeLayout) findViewById(R.id.create_order_view);
        mGoodsBottomPrice = (TextView) findViewById(R.id.goods_bottom_price);
        mOrderComfirmBtn = (Button) findViewById(R.id.order_comfirm_btn);
        mAddressEditCell = (LinearLayout) findViewById(R.id.address_edit_cell);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditArea = (TextView) findViewById(R.id.edit_area);
        mBtnArea = (ImageButton) findViewById(R.id.btn_area);
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mEditPostcode = (EditText) findViewById(R.id.edit_postcode);
        mAddressSaveBtn = (Button) findViewById(R.id.address_save_btn);
        mAddressShowCell = (LinearLayout) findViewById(R.id.address_show_cell);
        mIconAddress = (ImageView) findViewById(R.id.icon_address);
        mAddressTitle = (TextView) findViewById(R.id.address_title);
        mAddressSubtitle = (TextView) findViewById(R.id.address_subtitle);
        mOrderCell = (LinearLayout) findViewById(R.id.order_cell);
        mGoodsImage = (ImageView) findViewById(R.id.goods_image);
        mGoodsTitle = (TextView) findViewById(R.id.goods_title);
        mPriceFlag = (TextView) findViewById(R.id.price_flag);
        mGoodsPrice = (TextView) findViewById(R.id.goods_price);
        mGoodsHighPrice = (TextView) findViewById(R.id.goods_high_price);
        mGoodsCount = (TextView) findViewById(R.id.goods_count);
        mGoodsEditCount = (TextView) findViewById(R.id.goods_edit_count);
        mGoodsCountMinus = (ImageButton) findViewById(R.id.goods_count_minus);
        mGoodsCountPlus = (ImageButton) findViewById(R.id.goods_count_plus);
        mDeliveryMoney = (TextView) findViewById(R.id.delivery_money);
        mDeliveryBusyBar = (ProgressBar) findViewById(R.id.delivery_busy_bar);
        mEditNote = (EditText) findViewById(R.id.edit_note);
        mGoodsTotalPrice = (TextView) findViewById(R.id.goods_total_price);
        mPriceFlag2 = (TextView) findViewById(R.id.price_flag_2);
        mShareTipCell = (LinearLayout) findViewById(R.id.share_tip_cell);
        mPaySelectCell = (LinearLayout) findViewById(R.id.pay_select_cell);
        mPayAlipay = (RelativeLayout) findViewById(R.id.pay_alipay);
        mPayAlipayImageview = (ImageView) findViewById(R.id.pay_alipay_imageview);
        mPayWeixin = (RelativeLayout) findViewById(R.id.pay_weixin);
        mPayWeixinImageview = (ImageView) findViewById(R.id.pay_weixin_imageview);
        mProgressDialog = new LoadingDialog(this, true);
    }

    /**
     * Validates the address form in order and stops at the first failure, so only one toast shows.
     * The do/while(false) loop lets each check break out with res still false. Name, area and
     * street must be non-empty. The phone must be exactly 11 characters long, so a 10-digit entry
     * fails with the second toast. The postcode is not checked.
     */
    final boolean checkAddressEdit() {
        boolean res = false;
        do {
            if (mEditName.getText().toString().isEmpty()
                    || mEditArea.getText().toString().isEmpty()
                    || mEditAddress.getText().toString().isEmpty()) {
                showToast("请补全收货地址");
                break;
            }
            if (mEditPhone.getText().toString().length() != 11) {
                showToast("请确保您的手机号为11位数字");
                break;
            }
            res = true;
        }
        while (false);

        return res;
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Payment results come back under request code 1258 and reach PaymentLauncher only with
        // RESULT_OK; other result codes are dropped.
        if (requestCode == 1258) {
            if (resultCode == RESULT_OK) {
                PaymentLauncher.handlePayResult(data, this);
            }
        } else if (requestCode == REQUEST_CODE_DETAIL) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupCellsData reads goods.get(0), so the launching intent must carry a non-empty
        // KEY_GOODS list, as gotoActivity provides.
        order = new SSJOrder();
        Intent intent = getIntent();
        if (intent != null) {
            mBuyScene = intent.getIntExtra(KEY_SCENE, PageType.Page1);
            ArrayList<SSJOrderGoods> goods = (ArrayList<SSJOrderGoods>) intent.getSerializableExtra(KEY_GOODS);
            order.goods = goods;
        }

        // Order matters here. The layout must be set before assignViews finds views, the listeners
        // need those views, and setupCellsData needs both the views and order.goods.
        setContentView(R.layout.activity_create_order);
        super.initActionBar();

        assignViews();
        initActionListener();
        prepareAddressPicker();
        setupCellsData();
    }

    private void initActionListener() {
        // 保存地址的 action
        mAddressSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAddressEdit()) {
                    SSJAddress addr = new SSJAddress();
                    addr.recipient = mEditName.getText().toString();
                    addr.mobile = mEditPhone.getText().toString();
                    addr.postcode = mEditPostcode.getText().toString();
                    addr.address = mEditAddress.getText().toString();
                    // parseInt on these codes relies on a prior picker selection, which the
                    // non-empty area check reflects, since the picker handler is the only writer
                    // of mEditArea here.
                    addr.province = Integer.parseInt(province_code);
                    addr.city = Integer.parseInt(city_code);
                    addr.district = Integer.parseInt(district_code);
                    addr.selected = true;
                    addr.is_default = 1;
                    addr.id = 0;
                    getAddressManager().addAndSelectAddress(addr);
                    updateCellsVisible();
                    updateAddressForOrder();
                    updatePostage();
                }
            }
        });

        // 切换支付方式的 action
        View.OnClickListener payChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mPayAlipay) {
                    order.payment_type = NullableCode.Code1;
                    mPayAlipayImageview.setImageResource(R.mipmap.icon_choice_p);
                    mPayWeixinImageview.setImageResource(R.mipmap.icon_choice_n);
                } else if (view == mPayWeixin) {
                    order.payment_type = NullableCode.Code3;
                    mPayAlipayImageview.setImageResource(R.mipmap.icon_choice_n);
                    mPayWeixinImageview.setImageResource(R.mipmap.icon_choice_p);
                }
            }
        };
        mPayAlipay.setOnClickListener(payChangeListener);
        mPayWeixin.setOnClickListener(payChangeListener);

        // 提交订单的 action
        mOrderComfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddressEditCell.getVisibility() == View.VISIBLE) {
                    showToast("请先保存您的收货地址");
                } else if (order.delivery_money == -1) {
                    showToast("正在获取运费，请稍后 ...");
                } else if (!getMe().isAuthReal()) {
                    startLoginActivity();
                } else {
                    mProgressDialog.displayMessage("正在创建订单 ...");
                    // Page2 orders carry fixed payer_style 1 and payment_type 0, overriding the
                    // payment option picked on screen.
                    if (mBuyScene == PageType.Page2) {
                        order.payer_style = 1;
                        order.payment_type = 0;
                    }
                    order.context = mEditNote.getText().toString();
                    // Seconds rather than milliseconds, by integer division; for example, 12345678
                    // ms gives "12345".
                    order.client_no = "" + System.currentTimeMillis() / 1000;
                    // The checks above guarantee a stored address here, so getSelectedAddress() is used
                    // without a null check.
                    order.province_code = getAddressManager().getSelectedAddress().province;
                    order.city_code = getAddressManager().getSelectedAddress().city;
                    OrderUtils.payOrder(mBuyScene, order, SSJCreateOrderActivity.this, new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                        }

                        @Override
                        public void onResponseError(int code, JSONObject response) {
                        }

                        @Override
                        public void onResponseFinished() {
                            mProgressDialog.hide();
                        }
                    });
                }
            }
        });

        // 更改购买数量的 action
        View.OnClickListener countChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mGoodsCountMinus) {
                    // Only the first goods entry is editable; gotoActivity always builds a
                    // one-item list. The count stays at least 1, so postage is asked for it.
                    order.goods.get(0).goods_count = Math.max(1, order.goods.get(0).goods_count - 1);
                } else if (view == mGoodsCountPlus) {
                    order.goods.get(0).goods_count++;
                }
                updatePostage();
                updateGoodsCountAndPrice();
            }
        };
        mGoodsCountMinus.setOnClickListener(countChangeListener);
        mGoodsCountPlus.setOnClickListener(countChangeListener);

        // 切换到显示地址的页面
        mAddressShowCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNormalActivity(SSJAddressShowActivity.class);
            }
        });
    }

    /**
     * Builds the region picker only once, guarded by mPopup being null. The selection handler
     * walks addressData by the three indices, so that tree must share the province, city and
     * district ordering of the picker lists.
     */
    private void prepareAddressPicker() {
        if (mPopup == null) {
            mPopup = new OptionsPopupWindow(this);

            JSONArray addressData = SSJAddress.getAddressData();
            ArrayList<Object> list = SSJAddress.getPickerDataSource();
            options1Items = (ArrayList<String>) list.get(0);
            options2Items = (ArrayList<ArrayList<String>>) list.get(1);
            options3Items = (ArrayList<ArrayList<ArrayList<String>>>) list.get(2);
            mPopup.setPicker(options1Items, options2Items, options3Items, true);

            mPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Walks from the province to its city children, then to that city's district
                    // children, recording each code and joining the names with "/". An empty city
                    // name is left out, so names A, empty and C give "A/C" rather than "A//C". On
                    // a JSONException the error is logged, indices and codes set before the
                    // failure keep their new values, and the area text is left unchanged.
                    try {
                        province_index = options1;
                        city_index = option2;
                        district_index = options3;
                        JSONObject obj = (JSONObject) addressData.get(options1);
                        province_code = obj.getString("code");
                        String address = "" + obj.getString("name");
                        JSONArray children = obj.getJSONArray("children");
                        obj = (JSONObject) children.get(option2);
                        city_code = obj.getString("code");
                        String city = obj.getString("name");
                        if (!city.isEmpty()) {
                            address += "/" + city;
                        }
                        children = obj.getJSONArray("children");
                        obj = (JSONObject) children.get(options3);
                        district_code = obj.getString("code");
                        address += "/" + obj.getString("name");
                        mEditArea.setText(address);
                    } catch (JSONException e) {
                        AppLogger.error(e.toString());
                    }
                }
            });

            // Reopens the picker at the last saved indices, anchored to the bottom of the root
            // view.
            mBtnArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopup.setSelectOptions(province_index, city_index, district_index);
                    mPopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                }
            });
        }
    }

    /**
     * Fills the item cell from the first goods entry. Prices are stored in hundredths and shown
     * divided by 100, so an item_price of 1990 reads "19.9". The struck-through high price appears
     * only when it exceeds the current price; otherwise it is INVISIBLE and keeps its layout
     * space.
     */
    private void setupCellsData() {
        SSJSingle item = order.goods.get(0).item;
        loadRemoteImage(mGoodsImage, item.getSingleImgUrl(), R.mipmap.bg_photo);
        mGoodsTitle.setText(item.item_title);
        mGoodsPrice.setText("" + item.item_price / 100.0f);
        if (item.item_high_price > item.item_price) {
            mGoodsHighPrice.setVisibility(View.VISIBLE);
            mGoodsHighPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mGoodsHighPrice.getPaint().setAntiAlias(true);
            mGoodsHighPrice.setText("");
            mGoodsHighPrice.setText("￥" + item.item_high_price / 100.0f);
        } else {
            mGoodsHighPrice.setVisibility(View.INVISIBLE);
        }
        updateGoodsCountAndPrice();
    }

    /**
     * Copies the selected address into the order's recipient fields and the summary cell; with no
     * selected address those keep their values. Postage is requested either way, which with no
     * address just leaves delivery_money at -1.
     */
    final void updateAddressForOrder() {
        SSJAddress addr = getAddressManager().getSelectedAddress();
        if (addr != null) {
            order.recipient = addr.recipient;
            order.recipient_mobile = addr.mobile;
            order.recipient_address = addr.fullAddress();
            order.recipient_postcode = addr.postcode;
            mAddressTitle.setText(addr.fullPerson());
            mAddressSubtitle.setText(addr.fullAddress());
        }
        updatePostage();
    }

    /**
     * Shows the edit form when no address is selected and the summary cell otherwise, then picks
     * the payment cell or the share tip by scene.
     */
    final void updateCellsVisible() {
        SSJAddress addr = getAddressManager().getSelectedAddress();
        if (addr == null) {
            mAddressEditCell.setVisibility(View.VISIBLE);
            mAddressShowCell.setVisibility(View.GONE);
        } else {
            mAddressEditCell.setVisibility(View.GONE);
            mAddressShowCell.setVisibility(View.VISIBLE);
        }

        if (mBuyScene == PageType.Page1) {
            mPaySelectCell.setVisibility(View.VISIBLE);
            mShareTipCell.setVisibility(View.GONE);
            mOrderComfirmBtn.setText("付款");
        } else {
            mPaySelectCell.setVisibility(View.GONE);
            mShareTipCell.setVisibility(View.VISIBLE);
            mOrderComfirmBtn.setText("确认订单");
        }

        // Normalizes the payment choice: Code3 is kept, every other value becomes Code1, and the
        // icons are set to match.
        if (order.payment_type == NullableCode.Code3.intValue()) {
            order.payment_type = NullableCode.Code3;
            mPayAlipayImageview.setImageResource(R.mipmap.icon_choice_n);
            mPayWeixinImageview.setImageResource(R.mipmap.icon_choice_p);
        } else {
            order.payment_type = NullableCode.Code1;
            mPayAlipayImageview.setImageResource(R.mipmap.icon_choice_p);
            mPayWeixinImageview.setImageResource(R.mipmap.icon_choice_n);
        }
    }

    /**
     * Redraws the count, postage and totals. While delivery_money is -1, postage shows as free if
     * the address form is open, or as a busy bar otherwise, and it is left out of the total. Once
     * known, a positive fee is shown in hundredths and zero is shown as free.
     */
    final void updateGoodsCountAndPrice() {
        SSJOrderGoods goods = order.goods.get(0);
        // A count below 1 is put back to 1.
        if (goods.goods_count < 1) {
            goods.goods_count = 1;
        }
        mGoodsCount.setText("x " + goods.goods_count);
        mGoodsEditCount.setText("" + goods.goods_count);

        float price = 0;
        if (order.delivery_money == -1) {
            if (mAddressEditCell.getVisibility() == View.VISIBLE) {
                mDeliveryBusyBar.setVisibility(View.INVISIBLE);
                mDeliveryMoney.setVisibility(View.VISIBLE);
                mDeliveryMoney.setText("包邮");
                mDeliveryMoney.setTextColor(getResources().getColor(R.color.order_subtitle));
            } else {
                mDeliveryBusyBar.setVisibility(View.VISIBLE);
                mDeliveryMoney.setVisibility(View.INVISIBLE);
            }
        } else {
            mDeliveryBusyBar.setVisibility(View.INVISIBLE);
            mDeliveryMoney.setVisibility(View.VISIBLE);
            if (order.delivery_money > 0) {
                mDeliveryMoney.setText("￥" + order.delivery_money / 100.0f);
                mDeliveryMoney.setTextColor(getResources().getColor(R.color.bar_yellow));
            } else {
                mDeliveryMoney.setText("包邮");
                mDeliveryMoney.setTextColor(getResources().getColor(R.color.order_subtitle));
            }
            price += order.delivery_money;
        }

        // Every goods entry adds count times its price; for example, 2 × 1500 plus 800 postage
        // gives 3800, displayed as "38.0".
        for (int idx = 0, len = order.goods.size(); idx < len; ++idx) {
            SSJOrderGoods temp = order.goods.get(idx);
            price += temp.goods_count * (float) temp.price;
        }

        mGoodsTotalPrice.setText("" + price / 100.0f);
        mGoodsBottomPrice.setText("" + price / 100.0f);
    }

    /**
     * Marks postage pending, then queries it with a fresh serial, but only if an address is
     * selected. The reply's data.flag must match the serial when the reply arrives: if queries 3
     * and 4 are in flight and reply 3 lands after 4 was sent, its fee is dropped. A malformed
     * reply or an error response schedules a retry through updatePostageLater.
     */
    final void updatePostage() {
        order.delivery_money = -1;
        SSJAddress addr = getAddressManager().getSelectedAddress();
        if (addr != null) {
            ++postageRequestSerial;
            OrderApi.queryPostage(order.goods, "" + addr.province, "" + addr.city, postageRequestSerial, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    try {
                        JSONObject temp = response.getJSONObject("data");
                        int fee = temp.getInt("fee");
                        int flag = temp.getInt("flag");
                        if (flag == postageRequestSerial) {
                            order.delivery_money = fee;
                            updateGoodsCountAndPrice();
                        }
                    } catch (JSONException e) {
                        AppLogger.error(e.toString());
                        updatePostageLater();
                    }
                }

                @Override
                public void onResponseError(int code, JSONObject response) {
                    updatePostageLater();
                }

                @Override
                public void onResponseFinished() {
                }
            });
        }
    }

    /**
     * Calls updatePostage again after 5000 ms. The retry bumps the counter, so any reply to the
     * earlier query is ignored. Failures keep retrying every 5 s while the screen is shown; a new
     * retry replaces the one waiting, and onResume asks again after a pause.
     */
    final void updatePostageLater() {
        postageRetryHandler.removeCallbacksAndMessages(null);
        postageRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivityActive()) {
                    updatePostage();
                }
            }
        }, 5000);
    }

    /**
     * Runs after onCreate and on every return, for example from the address list, so the cells and
     * the order follow whichever address is now selected and postage is queried again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCellsVisible();
        updateAddressForOrder();
    }

    /**
     * Entry point for this screen. It wraps the item in a one-entry goods list, which the count
     * buttons and setupCellsData rely on, and passes it with the scene as extras. The intent is
     * built on the application context but started from the given context.
     */
    public static void gotoActivity(Context context, SSJSingle item, int scene) {
        SSJOrderGoods goods = new SSJOrderGoods(item);
        ArrayList<SSJOrderGoods> array = new ArrayList<>();
        array.add(goods);

        Intent intent = new Intent(SSJApplication.getAppContext(), SSJCreateOrderActivity.class);
        intent.putExtra(KEY_GOODS, array);
        intent.putExtra(KEY_SCENE, scene);

        context.startActivity(intent);
    }
}
