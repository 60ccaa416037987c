/*
 * Shows the user's collected items on two ViewPager pages: page 0 lists goods and singles in rows
 * of two, and page 1 lists topics. Each list is loaded page by page. getLikeSingles or
 * getLikeTopics sends a request with a cursor, and the callback posts the JSON to mHandler.
 * mHandler parses it into the matching Tmp list, updates the cursor and has-next flag, and
 * rebuilds the adapter list. When the visible list stops at its end, the next page is requested.
 * refreshData, run by pull-to-refresh or a Flag1 broadcast, resets the paging, and onClick decodes
 * item view tags into open or collect actions.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJBaseModel;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJCustomImageButton;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJListView;
import net.tortador.lanatus.view.SSJPagerControl;
import net.tortador.lanatus.view.SSJViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CollectHelper;
import unnamed.DisplayUtils;
import unnamed.HomeApi;
import unnamed.ProductListAdapter;
import unnamed.ResponseCallback;
import unnamed.TextEllipsizer;
import unnamed.TopicListAdapter;
import unnamed.ViewListPagerAdapter;

/**
 * @desc : 收藏列表页
 */
public class SSJWishListActivity extends SSJBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "SSJWishListActivity";

    /**
     * What mHandler switches on. Success messages carry the response JSON in obj, and failure
     * messages carry the error code in arg1 and the JSON in obj.
     */
    private static final int HANDLE_MSG_REQUEST_TOPIC_SUCCESS = 256;
    private static final int HANDLE_MSG_REQUEST_TOPIC_FAILURE = 257;
    private static final int HANDLE_MSG_REQUEST_SINGLE_SUCCESS = 258;
    private static final int HANDLE_MSG_REQUEST_SINGLE_FAILURE = 259;

    private static int sViewPagerFrameInit = 0;
    /**
     * fixAnotherListViewOffestY subtracts fixStatusHeight from this to get the top offset that row
     * 0 of a list is aligned to.
     */
    private static int sBaseY = 0;
    /**
     * Computed once, when the class is loaded.
     */
    private static int fixStatusHeight = DisplayUtils.getStatusBarHeightCompat();

    /**
     * Adapter-backed lists: mTopicList holds every topic in mTopicListTmp, then the loading view
     * while more pages exist, then one placeholder Object. The Tmp lists collect parsed items
     * across all pages loaded so far.
     */
    private List<Object> mTopicList;
    private List<Object> mTopicListTmp;
    /**
     * Each entry of mSingleList is a row list of one or two items, followed by the same loading
     * view and placeholder tail as the topic list.
     */
    private List<Object> mSingleList;
    private List<Object> mSingleListTmp;

    private View mContentView;
    SSJViewPager mViewPager;
    private SSJPagerControl mViewActionBar;
    private List<View> mTabViews;
    private SSJListView mLVTopic;
    private SSJListView mLVSingle;
    private LinearLayout mTopicEmptyLayout;
    private LinearLayout mSingleEmptyLayout;
    private TopicListAdapter mTopicAdapter;
    private ArrayAdapter mSingleAdapter;

    private TextView mTopicTipTextView1;
    private TextView mTopicTipTextView2;
    private TextView mSingleTipTextView1;
    private TextView mSingleTipTextView2;

    private Button mClickButton;
    private ResponseCallback mTopicHandler;
    private ResponseCallback mSingleHandler;

    /**
     * Bound to the looper of the thread that creates the activity, so handleMessage runs there.
     */
    Handler mHandler = new MyHandler();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any message, including a failure, clears this flag.
            mInitCurse = false;
            switch (msg.what) {
                case HANDLE_MSG_REQUEST_TOPIC_SUCCESS: {
                    JSONObject json = (JSONObject) msg.obj;
                    // A null cursor means this is a first page, from the initial load or after
                    // refreshData. The earlier items are dropped so the page replaces them instead
                    // of being appended.
                    if (mTopicCurse == null) {
                        mTopicListTmp.clear();
                    }
                    try {
                        Gson gsonParser = new Gson();
                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("collection_list");
                        int len = jsonArray.length();
                        for (int i=0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String jsonStr = jsonObject.toString();
                            SSJTopic topic = gsonParser.fromJson(jsonStr, SSJTopic.class);
                            // Every item here is one of the user's collections, so the flag is set
                            // to 1. onClick later reads it to choose the collect button state.
                            topic.is_my_collection = 1;
                            mTopicListTmp.add(topic);
                        }

                        // Only a non-empty page hides the empty layout. An empty first page leaves
                        // it visible, as refreshData set it.
                        if (len > 0) {
                            mTopicEmptyLayout.setVisibility(View.GONE);
                        }

                        // Whether page_cursor is present is what decides if more pages exist.
                        // Without it the cursor goes back to null, load-more stops, and the
                        // loading row disappears on the rebuild below.
                        if (data.has("page_cursor")) {
                            mTopicCurse = data.getString("page_cursor");


                            mTopicHasNext = true;
                        } else {
                            mTopicCurse = null;
                            mTopicHasNext = false;
                        }

                        // The adapter list is rebuilt from the whole Tmp list after mTopicHasNext
                        // is updated, so the loading row matches the new state.
                        doTopicFixForAdapter(mTopicListTmp);
                        mTopicAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        AppLogger.debug(TAG, json.toString());
                    }

                    // Clearing this lets getLikeTopics send its next request.
                    mTopicBusy = false;
                    break;
                }
                case HANDLE_MSG_REQUEST_TOPIC_FAILURE: {
                    AppLogger.debug(TAG, "Request Topic Error");
                    mTopicBusy = false;
                    break;
                }
                case HANDLE_MSG_REQUEST_SINGLE_SUCCESS: {
                    JSONObject json = (JSONObject) msg.obj;
                    if (mSingleCurse == null) {
                        mSingleListTmp.clear();
                    }
                    try {
                        Gson gsonParser = new Gson();
                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("collection_list");
                        int len = jsonArray.length();
                        for (int i=0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // An item whose collect_type is missing or not an int keeps 0. Any
                            // item that matches neither type below is left out.
                            int collectType = 0;
                            try {
                                collectType = jsonObject.getInt("collect_type");
                            } catch (Exception e) { }
                            String jsonStr = jsonObject.toString();
                            SSJBaseModel object = null;
                            if (collectType == SSJEnum.CollectType.Goods) {
                                SSJGoods goods = gsonParser.fromJson(jsonStr, SSJGoods.class);
                                goods.is_my_collection = 1;
                                object = goods;
                            } else if (collectType == SSJEnum.CollectType.Single) {
                                SSJSingle single = gsonParser.fromJson(jsonStr, SSJSingle.class);
                                single.is_my_collection = 1;
                                object = single;
                            }
                            if (object != null) {
                                mSingleListTmp.add(object);
                            }
                        }

                        if (len > 0) {
                            mSingleEmptyLayout.setVisibility(View.GONE);
                        }

                        if (data.has("page_cursor")) {
                            mSingleCurse = data.getString("page_cursor");
                            mSingleHasNext = true;
                        } else {
                            mSingleCurse = null;
                            mSingleHasNext = false;
                        }
                        // Pairs the accumulated items into rows and rebuilds mSingleList. This
                        // runs after mSingleHasNext is updated so the loading row is correct.
                        doSingleFixForAdapter(mSingleListTmp);
                        mSingleAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        AppLogger.debug(TAG, json.toString());
                    }

                    mSingleBusy = false;
                    break;
                }
                case HANDLE_MSG_REQUEST_SINGLE_FAILURE: {
                    AppLogger.debug(TAG, "Request Single Error");
                    mSingleBusy = false;
                    break;
                }
                default:
                    AppLogger.debug(TAG, "Other message");
                    break;
            }
        }
    }
    /**
     * Current page: 0 is the single list and 1 is the topic list. onPageSelected and the pager
     * control listener keep it in step.
     */
    int mIndex = 0;
    /**
     * Null means the next request fetches the first page. Otherwise the value is the page_cursor
     * from the last successful response.
     */
    private String mSingleCurse = null;
    private String mTopicCurse = null;
    private boolean mInitCurse = true;
    /**
     * Both start true and are reset from page_cursor on each success. While true, stopping at the
     * end of the list requests another page.
     */
    private boolean mTopicHasNext = true;
    private boolean mSingleHasNext = true;
    /**
     * At most one request per list is in flight. getLikeSingles and getLikeTopics set these flags,
     * and mHandler or refreshData clear them.
     */
    private boolean mSingleBusy = false;
    private boolean mTopicBusy = false;
    /**
     * fixAnotherListViewOffestY reads these to know whether the visible list is at its first row.
     */
    private int mSingleFirstVisibleItem = 0;
    private int mTopicFirstVisibleItem = 0;

    /**
     * One loading footer view, inflated without a parent and used as a row item in both adapter
     * lists.
     */
    private View mViewLoading = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        // Init
        sViewPagerFrameInit = 0;
        // The lists are created before initViewPager passes them to the adapters. The rebuild
        // methods change them in place with clear and add, so the adapters keep seeing the same
        // instances.
        mTopicList = new ArrayList<>();
        mTopicListTmp = new ArrayList<>();
        mSingleList = new ArrayList<>();
        mSingleListTmp = new ArrayList<>();
        mContentView = findViewById(R.id.profile_layout_content);
        mViewLoading = getLayoutInflater().inflate(R.layout.view_listview_loading, null);

        TextView tv1 = (TextView) mViewLoading.findViewById(R.id.item_loading_more);
        TextEllipsizer.ellipsize(tv1).prepare().build();

        // initApiHandler has to run before initViewPager, because initViewPager sends the first
        // requests with mTopicHandler and mSingleHandler.
        initActionBar();
        initHeaderView();
        initApiHandler();
        initViewPager();
        // The lists reload when the user signs in or out.
        registerBroadcast(SSJEnum.BroadcastType.Flag1);

        // On every create, a toast tells the user that a collected item that cannot be found may
        // have been taken off sale.
        showToast("若原收藏内容找不到可能是下架了~");
    }

    /**
     * Example: 5 items give halfLen 2, so rows [0,1] and [2,3], then [4] for the odd one. Then
     * come the loading view if mSingleHasNext is set, then the placeholder, for 5 rows in total.
     */
    private void doSingleFixForAdapter(List<Object> list) {
        mSingleList.clear();

        int len = list.size();
        int halfLen = len / 2;
        for (int i = 0; i < halfLen; i++) {
            List<Object> objectList = new ArrayList<>();
            objectList.add(list.get(i * 2));
            objectList.add(list.get(i * 2 + 1));
            mSingleList.add(objectList);
        }
        if (len % 2 > 0) {
            List<Object> objectList = new ArrayList<>();
            objectList.add(list.get(halfLen * 2));
            mSingleList.add(objectList);
        }

        if(mSingleHasNext) {
            mSingleList.add(mViewLoading);
        }
        // A fresh placeholder always ends the list. When it becomes visible, onScrollStateChanged
        // requests the next page.
        mSingleList.add(new Object());
    }

    /**
     * Same tail as doSingleFixForAdapter, but topics stay one per row, without pairing.
     */
    private void doTopicFixForAdapter(List<Object> list) {
        mTopicList.clear();
        mTopicList.addAll(list);
        if(mTopicHasNext){
            mTopicList.add(mViewLoading);
        }
        mTopicList.add(new Object());
    }


    /**
     * Aligns the top offset of the hidden list with the one of the visible list.
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void fixAnotherListViewOffestY() {
        // On an empty list, getChildAt(0) gives null. The exception is swallowed and no alignment
        // happens.
        try {
            // Example: sBaseY 300 and a status bar of 75 give correctY 225.
            int correctY = sBaseY - fixStatusHeight;

            if (mIndex == 1) {
                //listview1是图文
                int toFixY = correctY;
                // The target stays at correctY unless the visible list is at its first row with
                // that row's top lower than correctY. In that case the hidden list copies that
                // lower top.
                if (mTopicFirstVisibleItem < 1) {
                    int currTopY = mLVTopic.getChildAt(0).getTop();
                    if (currTopY > correctY) {
                        toFixY = currTopY;
                    }
                }

                int fixingY = mLVSingle.getChildAt(0).getTop();
                // Nothing happens if the hidden list already matches. It also stays put when the
                // target is correctY and the hidden list is already scrolled above it, so a list
                // scrolled further down keeps its place.
                if(fixingY != toFixY && !(toFixY == correctY && fixingY < toFixY)) {
                    mLVSingle.setSelectionFromTop(0, toFixY);
                }
            } else if(mIndex == 0) {
                //listview1是商品
                int toFixY = correctY;
                if (mSingleFirstVisibleItem < 1) {
                    int currTopY = mLVSingle.getChildAt(0).getTop();
                    if (currTopY > correctY) {
                        toFixY = currTopY;
                    }
                }

                int fixingY = mLVTopic.getChildAt(0).getTop();
                if(fixingY != toFixY && !(toFixY == correctY && fixingY < toFixY)) {
                    mLVTopic.setSelectionFromTop(0, toFixY);
                }
            }
        } catch (Exception e) { }
    }


    /**
     * A call made while a single request is in flight is dropped, not queued. refreshData clears
     * the busy flags first, so a refresh that arrives during a page load goes out.
     */
    private void getLikeSingles(String curse, ResponseCallback callback) {
        if(!mSingleBusy) {
            mSingleBusy = true;
            HomeApi.queryCollectionByType(curse, callback);
        }
    }

    /**
     * Same rule as getLikeSingles: a call while a topic request is in flight is dropped.
     */
    private void getLikeTopics(String curse, ResponseCallback callback) {
        if(!mTopicBusy) {
            mTopicBusy = true;
            HomeApi.queryCollection(curse, callback);
        }
    }

    /**
     * Responses are forwarded to mHandler, so list changes and notifyDataSetChanged run on the
     * thread whose looper it was created with: the one that built the activity. refreshData makes
     * new callbacks; a response to a replaced one is dropped.
     */
    private void initApiHandler() {
        mSingleHandler = new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                if (mSingleHandler != this) {
                    return;
                }
                Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_SINGLE_SUCCESS);
                msg.obj = json;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponseError(int errCode, JSONObject json) {
                if (mSingleHandler != this) {
                    return;
                }
                showToast("加载单品失败！", errCode);
                Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_SINGLE_FAILURE);
                msg.arg1 = errCode;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }

            // Nothing is done here. mHandler clears the busy flags when it handles the success or
            // failure message.
            @Override
            public void onResponseFinished() {
            }
        };
        mTopicHandler = new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject json) {
                if (mTopicHandler != this) {
                    return;
                }
                Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_TOPIC_SUCCESS);
                msg.obj = json;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponseError(int errCode, JSONObject json) {
                if (mTopicHandler != this) {
                    return;
                }
                showToast("加载主题失败！", errCode);
                Message msg = mHandler.obtainMessage(HANDLE_MSG_REQUEST_TOPIC_FAILURE);
                msg.arg1 = errCode;
                msg.obj = json;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponseFinished() {
            }
        };
    }

    private void initHeaderView() {
        mViewActionBar = (SSJPagerControl)findViewById(R.id.pager_control);
        // Runs when a tab in the tab bar is chosen.
        mViewActionBar.setPagerControlChangeListener(new SSJPagerControl.PagerItemChangeListener() {
            @Override
            public void onPagerItemChange(SSJPagerControl p, int index) {
                // Aligns the hidden list before the switch, so the page brought into view starts
                // at a matching offset.
                fixAnotherListViewOffestY();
                // While a list is scrolling the pager is locked. With two tabs, the bar is set
                // back to the other index, which undoes the tap.
                if(!mViewPager.isCanScroll()){
                    //ViewPager 不能翻页时，撤销标签的切换
                    if(index == 0){
                        p.setIndex(1);
                    }else{
                        p.setIndex(0);
                    }
                }else{
                    mIndex = index;
                    mViewPager.setCurrentItem(mIndex);
                }
            }
        });
    }

    private void initViewPager() {
        mViewPager = (SSJViewPager) findViewById(R.id.profile_vp_content);

        mTabViews = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();
        // tab1 (singles) is added to mTabViews first, so it is page 0, and tab2 (topics) is page
        // 1.
        View tab1 = inflater.inflate(R.layout.view_like_single, null);
        View tab2 = inflater.inflate(R.layout.view_like_topic, null);

        // Tab2 - Topic
        mLVTopic = (SSJListView) tab2.findViewById(R.id.profile_lv_topic);
        // Both adapters get this activity, whose onClick decodes the tags of item views.
        mTopicAdapter = new TopicListAdapter(this, mTopicList, SSJEnum.TopicListType.Collection, this);
        mLVTopic.setAdapter(mTopicAdapter);
        mLVTopic.setOnScrollListener(this);
        // Each tab layout has its own view with this id, so finding it inside each tab gives two
        // separate empty layouts.
        mTopicEmptyLayout = (LinearLayout) tab2.findViewById(R.id.collection_empty_layout);
        mTopicEmptyLayout.setOnClickListener(this);

        // Tab1 - Single
        mLVSingle = (SSJListView) tab1.findViewById(R.id.profile_lv_single);
        mSingleAdapter = new ProductListAdapter(this, mSingleList, SSJEnum.SingleListType.Collection, this);
        mLVSingle.setAdapter(mSingleAdapter);
        mLVSingle.setOnScrollListener(this);
        mSingleEmptyLayout = (LinearLayout) tab1.findViewById(R.id.collection_empty_layout);
        mSingleEmptyLayout.setOnClickListener(this);

        mTopicTipTextView1 = (TextView) tab2.findViewById(R.id.topic_tip_text_view_1);
        mTopicTipTextView2 = (TextView) tab2.findViewById(R.id.topic_tip_text_view_2);
        mSingleTipTextView1 = (TextView) tab1.findViewById(R.id.single_tip_text_view_1);
        mSingleTipTextView2 = (TextView) tab1.findViewById(R.id.single_tip_text_view_2);

        // Only a signed-in user gets the first requests. Otherwise no request goes out, and both
        // tabs show the sign-in tips.
        SSJContext context = SSJContext.shareInstance(this);
        if (context.getMe().isAuthReal()) {
            getLikeTopics(null, mTopicHandler);
            getLikeSingles(null, mSingleHandler);

            mTopicTipTextView1.setText(R.string.collection_empty1);
            mTopicTipTextView2.setText(R.string.collection_empty2);

            mSingleTipTextView1.setText(R.string.collection_empty1);
            mSingleTipTextView2.setText(R.string.collection_empty2);
        } else {
            mTopicTipTextView1.setText(R.string.no_login1);
            mTopicTipTextView2.setText(R.string.no_login2);

            mSingleTipTextView1.setText(R.string.no_login1);
            mSingleTipTextView2.setText(R.string.no_login2);
        }


        mTabViews.add(tab1);
        mTabViews.add(tab2);
        mViewPager.setAdapter(new ViewListPagerAdapter(mTabViews));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Aligns the hidden list as soon as a touch begins. Returning false lets the pager
                // still handle the touch.
                fixAnotherListViewOffestY();
                return false;
            }
        });

        // init no-login click button
        mClickButton = (Button) findViewById(R.id.click_button);
        ViewGroup.LayoutParams clickLayoutParams = mClickButton.getLayoutParams();
        // Example: a measured width of 400 px on a 1080 px wide screen gives x = (1080 - 400) / 2
        // = 340, which centers the button. It also sits 300 dp from the top.
        int width = DisplayUtils.dpToPx(this, DisplayUtils.measureTextWidth("「先登录再收藏哦」", 15)); // 按钮文字在 15 号字下所占的宽度
        clickLayoutParams.width = width;
        clickLayoutParams.height = DisplayUtils.dpToPx(this, 50.0F);
        mClickButton.setY(DisplayUtils.dpToPx(this, 300.0F));
        mClickButton.setX((DisplayUtils.getScreenWidth(this) - width) / 2);
        mClickButton.setLayoutParams(clickLayoutParams);
        mClickButton.setOnClickListener(this);
        // The sign-in button is only needed when the user is not signed in.
        if (context.getMe().isAuthReal()) {
            mClickButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled (int index, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged (int arg0) {
    }

    @Override
    public void onPageSelected(int index) {
        mIndex = index;
        // Keeps the tab bar in step when the page is changed by swiping.
        mViewActionBar.setIndex(mIndex); //显示标签的样式
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //列表滚动时禁止 ViewPager 翻页
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            mViewPager.setIsCanScroll(true);
        }else{
            mViewPager.setIsCanScroll(false);
        }

        //上拉加载更多
        if ((view == mLVTopic && mIndex == 0) || (view == mLVSingle && mIndex == 1)) {
            return;
        }
        switch (scrollState){
            case SCROLL_STATE_IDLE:
                int lastVisibleItem = view.getLastVisiblePosition();

                if (view == mLVSingle) {
                    // The last position is size - 1, which is always the placeholder. Example:
                    // size 5 means position 4 must be visible. Repeated triggers are dropped by
                    // the busy flag.
                    if(mSingleHasNext && lastVisibleItem >= mSingleList.size() - 1) {
                        getLikeSingles(mSingleCurse, mSingleHandler);
                    }
                } else if (view == mLVTopic) {
                    if(mTopicHasNext && lastVisibleItem >= mTopicList.size() - 1) {
                        getLikeTopics(mTopicCurse, mTopicHandler);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void doRefresh (PtrFrameLayout frame) {
        // Pull-to-refresh reloads both lists from their first page.
        refreshData();
    }

    public void refreshData (){
        // Nulling the cursors makes the next success handler clear the accumulated items and start
        // again from the first page. A page still in flight answers to the replaced callbacks, and
        // one already answered is taken off mHandler.
        mTopicCurse = null;
        mSingleCurse = null;
        initApiHandler();
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the busy flags lets the two new first-page requests below go out even if a page
        // was loading.
        mTopicBusy = false;
        mSingleBusy = false;

        SSJContext context = SSJContext.shareInstance(this);
        // Signed in: both empty layouts are shown again, and the first success with items hides
        // them. The old items stay on screen until that success clears the Tmp lists.
        if (context.getMe().isAuthReal()) {
            getLikeTopics(mTopicCurse, mTopicHandler);
            getLikeSingles(mSingleCurse, mSingleHandler);

            mClickButton.setVisibility(View.GONE);
            mTopicTipTextView1.setText(R.string.collection_empty1);
            mTopicTipTextView2.setText(R.string.collection_empty2);
            mTopicEmptyLayout.setVisibility(View.VISIBLE);

            mSingleTipTextView1.setText(R.string.collection_empty1);
            mSingleTipTextView2.setText(R.string.collection_empty2);
            mSingleEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            // Signed out: every list is emptied and both adapters are notified. The sign-in tips,
            // empty layouts and button are shown, and no request is made.
            mTopicList.clear();
            mTopicListTmp.clear();
            mSingleList.clear();
            mSingleListTmp.clear();

            mTopicAdapter.notifyDataSetChanged();
            mSingleAdapter.notifyDataSetChanged();


            mClickButton.setVisibility(View.VISIBLE);
            mTopicTipTextView1.setText(R.string.no_login1);
            mTopicTipTextView2.setText(R.string.no_login2);
            mTopicEmptyLayout.setVisibility(View.VISIBLE);

            mSingleTipTextView1.setText(R.string.no_login1);
            mSingleTipTextView2.setText(R.string.no_login2);
            mSingleEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReceiveBroadcast(int broadcastType, Bundle bundle) {
        super.onReceiveBroadcast(broadcastType, bundle);
        // Only Flag1, which onCreate registers, triggers a reload. Other types are left to the
        // base class.
        if (broadcastType == SSJEnum.BroadcastType.Flag1) {
            refreshData();
        }
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Tapping an empty layout or the button opens sign-in only when the user is not signed in.
        if (view == mSingleEmptyLayout || view == mTopicEmptyLayout || view == mClickButton) {
            SSJContext context = SSJContext.shareInstance(this);
            if (!context.getMe().isAuthReal()) {
                startLoginActivity();
            }
        }

        int tag = 0;
        try {
            // A view with no Integer tag keeps tag 0, because the failed cast or unboxing is
            // swallowed.
            tag = (Integer) view.getTag();
        } catch (Exception e) { }

        // The checks go from TopicItem down to SingleCollect. The first base the tag reaches picks
        // the action, and tag minus that base is the position.
        if (tag >= SSJEnum.ClickTag.SingleCollect) {
            if (tag >= SSJEnum.ClickTag.TopicItem) {
                int index = tag - SSJEnum.ClickTag.TopicItem;
                // Topic tags hold the index into mTopicList directly.
                SSJTopic topic = (SSJTopic) mTopicList.get(index);
                CollectHelper.openTopic(topic, this);
            } else if (tag >= SSJEnum.ClickTag.SingleItem) {
                MobclickAgent.onEvent(this, "umeMySkuCollectClick");
                int index = tag - SSJEnum.ClickTag.SingleItem;
                // Single tags pack row * 10 + col. Example: offset 21 gives row 2, col 1, which is
                // the second item of the third row.
                int row = index / 10;
                int col = index % 10;
                Object object = ((ArrayList)mSingleList.get(row)).get(col);
                // This compares exact classes, so only SSJGoods and SSJSingle themselves are
                // opened.
                if (object.getClass() == SSJGoods.class) {
                    SSJGoods goods = (SSJGoods) object;
                    CollectHelper.openJumpUrl(goods.item_jump_url, this);
                } else if (object.getClass() == SSJSingle.class) {
                    SSJSingle single = (SSJSingle) object;
                    CollectHelper.openSingle(single, this);
                }
            } else if (tag >= SSJEnum.ClickTag.TopicCollect) {
                int index = tag - SSJEnum.ClickTag.TopicCollect;
                SSJDrawableCenterButton collectionButton = (SSJDrawableCenterButton) view;
                SSJTopic topic = (SSJTopic) mTopicList.get(index);
                CollectHelper.toggleTopicCollect(null, topic, this);
                // The text and the button state are set after toggleTopicCollect, from the topic's
                // topic_collected_times and is_my_collection as they are after that call.
                collectionButton.setText(topic.topic_collected_times + " 收藏");

                boolean isCollected = false;
                if (topic.is_my_collection == 1) {
                    isCollected = true;
                }
                mTopicAdapter.setCollectState(collectionButton, isCollected, topic.topic_collected_times);
            } else if (tag >= SSJEnum.ClickTag.SingleCollect) {
                int index = tag - SSJEnum.ClickTag.SingleCollect;
                SSJCustomImageButton collectionButton = (SSJCustomImageButton) view;
                int row = index / 10;
                int col = index % 10;
                Object object = ((ArrayList)mSingleList.get(row)).get(col);
                if (object.getClass() == SSJGoods.class) {
                    SSJGoods goods = (SSJGoods) object;
                    CollectHelper.toggleGoodsCollect(collectionButton, goods, this);
                } else if (object.getClass() == SSJSingle.class) {
                    SSJSingle single = (SSJSingle) object;
                    CollectHelper.toggleSingleCollect(collectionButton, single, this);
                }
            }
        }
    }
}
