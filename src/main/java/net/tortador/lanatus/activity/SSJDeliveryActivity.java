/*
 * Shows the shipment tracking page for one order. onCreate reads the carrier id and tracking
 * number from the Intent, binds the views, then asks OrderApi for the tracking entries. The
 * callback fills listData, the list the DeliveryAdapter shows, and then calls updateHeaderView.
 * The header text and image depend on listData: null shows "querying", empty shows "no info", and
 * a filled list shows the in-transit message. assignViews must run before loadDeliveryState,
 * because the callback clears and fills listData.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.view.View;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJBaseModel;
import net.tortador.lanatus.view.SSJActionBar;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.DeliveryAdapter;
import unnamed.OrderApi;
import unnamed.ResponseCallback;

public class SSJDeliveryActivity extends SSJBaseActivity {

    /**
     * 快递编号
     */
    public static final String KEY_DELIVERY_ID = "key_delivery_id";
    /**
     * 快递公司编号
     */
    public static final String KEY_COMPANY_ID = "key_company_id";

    /**
     * 订单对应的物流
     */
    private Integer companyId;
    /**
     * Cached carrier name. It stays null until getCompanyKey first resolves it.
     */
    private String companyKey = null;
    String deliveryID;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    /**
     * 单个的物流消息
     */
    public static class SSJExpress extends SSJBaseModel {

        public String time;
        public String context;
    }

    /**
     * 物流消息列表
     */
    List<Object> listData = null;
    /**
     * 数据解析/绑定 适配器
     */
    private DeliveryAdapter listAdapter = null;
    /**
     * xml页面 根布局
     */
    private LinearLayout orderDeliveryView = null;
    /**
     * xml页面 顶部操作栏
     */
    private SSJActionBar ssjActionBar;
    /**
     * xml页面 物流信息视图
     */
    private TextView deliveryHeaderView;
    /**
     * xml页面 物流信息视图
     */
    private ImageView deliveryHeaderImage;
    /**
     * xml页面 物流信息列表 头部标题框
     */
    private RelativeLayout deliveryStateTitle;
    /**
     * xml页面 快递单号及公司
     */
    private TextView deliveryComAndId;
    /**
     * xml页面 复制按钮
     */
    private Button deliveryIdCopy;
    /**
     * xml页面 分割线
     */
    private View deliveryStateSplitLine;
    /**
     * xml页面 物流信息列表
     */
    private ListView deliveryStateListView;

    private TextView textView;

    /**
     * 给各个xml使用的id加载对应的java 对象
     */
    private void assignViews() {
        // Binding runs only once; any later call does nothing because orderDeliveryView is already
        // set.
        if (this.orderDeliveryView == null) {
            this.orderDeliveryView = (LinearLayout) findViewById(R.id.order_delivery_view);
            this.ssjActionBar = (SSJActionBar) findViewById(R.id.ssj_action_bar);
            this.deliveryHeaderView = (TextView) findViewById(R.id.delivery_header_view);
            this.deliveryHeaderImage = (ImageView) findViewById(R.id.delivery_header_image);
            this.deliveryStateTitle = (RelativeLayout) findViewById(R.id.delivery_state_title);
            this.textView = (TextView) findViewById(R.id.textView);
            this.deliveryComAndId = (TextView) findViewById(R.id.delivery_com_and_id);
            this.deliveryIdCopy = (Button) findViewById(R.id.delivery_id_copy);
            this.deliveryIdCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.copyToClipboard(SSJDeliveryActivity.this.deliveryID);
                }
            });
            this.deliveryStateSplitLine = findViewById(R.id.delivery_state_split_line);
            this.deliveryStateListView = (ListView) findViewById(R.id.delivery_state_list_view);
            // Runs before listData is created, so the header starts in the "正在查询..." state. It
            // keeps that state until the request callback refreshes it.
            updateHeaderView();
            this.listData = new ArrayList<>();
            // The adapter holds this same list object, so the callback changes the list in place
            // rather than replacing it.
            this.listAdapter = new DeliveryAdapter(this, this.listData);
            this.deliveryStateListView.setAdapter(this.listAdapter);
        }
    }

    /**
     * 根据当前状态更新头部视图
     */
    final void updateHeaderView() {
        // Three states: null means no list yet, an empty list means no tracking entries, and a
        // filled list means entries to show.
        if (this.listData != null) {
            if (this.listData.size() > 0) {
                this.deliveryHeaderView.setText("你的礼盒正在\n马不停蹄的奔向你");
                this.deliveryHeaderImage.setImageResource(R.mipmap.icon_logistics01);
            } else {
                this.deliveryHeaderView.setText("暂无物流信息");
                this.deliveryHeaderImage.setImageResource(R.mipmap.icon_logistics02);
            }
        } else {
            this.deliveryHeaderView.setText("正在查询...");
            this.deliveryHeaderImage.setImageResource(R.mipmap.icon_logistics01);
        }
        // For example, companyId 3 gives "顺丰快递" followed by four spaces and the tracking number;
        // an unknown or absent id gives "快递单号".
        this.deliveryComAndId.setText(getCompanyKey() + "    " + this.deliveryID);
        // The adapter is still null on the first call from assignViews, so the notify step is
        // skipped there.
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将 快递id 转换为快递公司名字
     */
    public String getCompanyKey() {
        // The result is worked out once and cached, the fallback text included, so later changes
        // to companyId do not change the name.
        if (this.companyKey == null) {
            if (companyId != null && deliverys.containsKey(companyId))
                this.companyKey = deliverys.get(companyId);
            else
                this.companyKey = "快递单号";
        }
        return this.companyKey;
    }

    /**
     * 加载物流接口
     */
    private void loadDeliveryState() {
        // With either extra missing, no request is sent and the header stays in its querying
        // state.
        if (this.companyId != null && deliveryID != null)
            OrderApi.queryExpress(companyId, deliveryID, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    try {
                        // Only code 0 replaces the list; any other code leaves the current entries
                        // untouched.
                        if (response.getInt("code") == 0) {
                            listData.clear();
                            Gson gsonParser = new Gson();
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Each array element is turned back into a JSON string and mapped by
                            // Gson onto SSJExpress's time and context fields.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SSJExpress express = gsonParser.fromJson(jsonArray.getJSONObject(i).toString(),
                                        SSJExpress.class);
                                listData.add(express);
                            }
                            // Entries are put newest first by comparing only the first and last
                            // time strings, as text and ignoring case. For example, "08:00" first
                            // and "09:30" last gives a negative result, so the whole list is
                            // reversed and "09:30" comes first.
                            if (listData.size() > 1) {
                                SSJExpress express1 = (SSJExpress) listData.get(0);
                                SSJExpress express2 = (SSJExpress) listData.get(listData.size() - 1);
                                int compare = express1.time.compareToIgnoreCase(express2.time);
                                if (compare < 0) {
                                    Collections.reverse(listData);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.debug(TAG, response.toString());
                    }
                }

                @Override
                public void onResponseError(int code, JSONObject errorData) {
                    AppLogger.error(TAG, "------" + code + "-------" + errorData);
                }

                @Override
                public void onResponseFinished() {
                    // Refreshes the header and notifies the adapter once the request has ended, so
                    // the screen leaves its querying state.
                    updateHeaderView();
                }
            });
    }

    /**
     * Maps carrier ids to display names for getCompanyKey. Ids not listed fall back to the generic
     * label.
     */
    private static HashMap<Integer, String> deliverys = new HashMap<Integer, String>() {{
        put(131, "国通快递");
        put(1, "申通快递");
        put(3, "顺丰快递");
        put(5, "圆通快递");
        put(42, "邮政EMS");
        put(9, "宅急送");
        put(289, "京东快递");
        put(6, "中通快递");
        put(4, "韵达快递");
        put(7, "百世汇通");
        put(8, "天天快递");
        put(77, "中铁快运");
        put(29, "德邦物流");
        put(26, "DHL");
        put(24, "UPS");
    }};

    /**
     * 页面初始化状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read as Serializable and cast; each is null when the caller did not
        // supply it.
        this.companyId = (Integer) getIntent().getSerializableExtra(KEY_COMPANY_ID);
        this.deliveryID = (String) getIntent().getSerializableExtra(KEY_DELIVERY_ID);
        // The layout must be set before initActionBar and assignViews look up views, and loading
        // comes last because its callback relies on the bound list.
        setContentView(R.layout.activity_delivery_detail);
        initActionBar();
        assignViews();
        this.loadDeliveryState();
    }

}
