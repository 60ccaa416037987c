/*
 * Shows one category's subcategories as tags and lists the goods of the selected tag in rows of
 * two, fetching further pages by cursor as the list is scrolled. Network callbacks only post
 * messages to MyHandler, and MyHandler parses the answers and changes the lists, so list changes
 * happen on the thread that created the handler. requestGoods is guarded by mBusy, which the
 * finish callback clears only after the result message has been handled. Goods build up flat in
 * mGoodsListTmp, and doDataFixForAdapter groups them into the row lists the adapter shows. Taps
 * inside a row carry their row and column in the view tag, and onClick decodes that tag back into
 * the item.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJCategory;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.view.SSJCustomImageButton;
import net.tortador.lanatus.view.SSJTagsView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CategoryRequest;
import unnamed.CollectHelper;
import unnamed.DisplayUtils;
import unnamed.ProductListAdapter;
import unnamed.ResponseCallback;
import unnamed.TextEllipsizer;

public class SSJSecondCategoryActivity extends SSJBaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, SSJTagsView.OnTagsSelectedListener {

    private int mCategoryId = 0;
    private int mCategoryDepth = 2;// 默认是二级分类

    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_CATEGORY_DEPTH = "category_depth";

    private ArrayList<SSJCategory> mCategorysList = null;
    /**
     * Flat list of parsed goods and singles in server order; it is cleared when a first page (null
     * cursor) arrives or a new tag is chosen.
     */
    private ArrayList<Object> mGoodsListTmp = null;
    /**
     * Adapter data: one list per row of up to two items, with the loading footer view as the last
     * entry while mHasNext is true.
     */
    private ArrayList<Object> mGoodsList = null;

    /**
     * Cursor for the next page; null means the next answer is a first page.
     */
    private String mCursor = null;
    private boolean mHasNext = true;
    boolean mBusy = false;

    SSJTagsView tagsView = null;
    private ListView listView = null;
    private ProductListAdapter listAdapter = null;
    private View mViewLoading = null;

    /**
     * Created while the activity is being constructed, so its messages run on the main thread's
     * looper.
     */
    MyHandler myHandler = new MyHandler();

    /**
     * Pairs the flat list into rows of two. For example, 5 items become rows [0,1], [2,3] and a
     * last row holding only item 4. The footer is then added while more pages remain. A row's
     * index here is the row number that onClick decodes from a tag.
     */
    private void doDataFixForAdapter(ArrayList<Object> raw) {
        mGoodsList.clear();
        int size = raw.size();
        List<Object> oneRow;

        int itemCount = 2;
        for (int i = 0; i < size / itemCount; i++) {
            oneRow = new ArrayList<>();
            for (int j = 0; j < itemCount; j++) {
                oneRow.add(raw.get(i * itemCount + j));
            }
            mGoodsList.add(oneRow);
        }
        if (size % itemCount > 0) {
            oneRow = new ArrayList<>();
            oneRow.add(raw.get(size - 1));
            mGoodsList.add(oneRow);
        }
        if (mHasNext) {
            mGoodsList.add(mViewLoading);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void requestCategory() {
        // Asks for the level below the current one, for example depth 3 for a second-level
        // category.
        CategoryRequest.getCategories(mCategoryId, mCategoryDepth + 1, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                Message msg = myHandler.obtainMessage(HANDLE_MSG_REQUEST_CATEGORY_SUCCESS);
                msg.obj = response;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onResponseError(int statusCode, JSONObject response) {
                Message msg = myHandler.obtainMessage(HANDLE_MSG_REQUEST_CATEGORY_FAILED);
                msg.obj = response;
                msg.arg1 = statusCode;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onResponseFinished() {
            }
        });
    }

    private void requestGoods() {
        if (mBusy) {
            return;
        }

        mBusy = true;
        // The tags stay disabled while goods load, so the category cannot change under a request
        // in flight.
        tagsView.setEnabled(false);
        CategoryRequest.getItemsInCategory(mCategoryId, mCursor, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                Message msg = myHandler.obtainMessage(HANDLE_MSG_REQUEST_GOODS_SUCCESS);
                msg.obj = response;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onResponseError(int statusCode, JSONObject response) {
                Message msg = myHandler.obtainMessage(HANDLE_MSG_REQUEST_GOODS_FAILED);
                msg.obj = response;
                msg.arg1 = statusCode;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onResponseFinished() {
                // Posted behind the result message, so the cursor has moved on before the next
                // page can be asked for.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBusy = false;
                        tagsView.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_category);
        initActionBar();

        registerBroadcast(SSJEnum.BroadcastType.Flag2);

        mCategorysList = new ArrayList<>();
        mGoodsListTmp = new ArrayList<>();
        mGoodsList = new ArrayList<>();
        mViewLoading = getLayoutInflater().inflate(R.layout.view_listview_loading, null);
        TextEllipsizer.ellipsize((TextView) mViewLoading.findViewById(R.id.item_loading_more))
                .prepare().build();

        listView = (ListView) findViewById(R.id.list_view);
        listAdapter = new ProductListAdapter(this, mGoodsList, SSJEnum.KindCode.Second, this);
        View gapView = new View(this);
        gapView.setBackgroundColor(getResources().getColor(R.color.gap_color));
        gapView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(this, 10.0F)));
        // The header takes list position 0, so scroll positions count one more than the index in
        // mGoodsList.
        listView.addHeaderView(gapView);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        // The initial empty list leaves only the footer showing, because mHasNext starts as true.
        doDataFixForAdapter(mGoodsListTmp);

        tagsView = (SSJTagsView) findViewById(R.id.tags_view);
        tagsView.setViewActionTarget(this);

        mCategoryId = getIntent().getIntExtra(KEY_CATEGORY_ID, 0);
        mCategoryDepth = getIntent().getIntExtra(KEY_CATEGORY_DEPTH, 2);
        // Goods are not requested here; the first goods request comes from onTagsSelected.
        requestCategory();
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onReceiveBroadcast(int type, Bundle b) {
        super.onReceiveBroadcast(type, b);

        if (type == SSJEnum.BroadcastType.Flag2) {
            if (b.getInt("type", 0) == SSJEnum.CollectType.Goods) {
                // Collect-state changes for goods refresh the list only while the activity is
                // reported inactive, so the rows are up to date when the user comes back.
                if (!getActivityActive()) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int lastPos = view.getLastVisiblePosition();
                // Fetches the next page once the list stops near its end. lastPos != 0 rules out
                // the case where only the header row is visible.
                if (view == listView && mHasNext && lastPos != 0 && lastPos >= mGoodsList.size() - 2) {
                    requestGoods();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * What codes for the handler's messages. Only the two success codes have a case in
     * handleMessage.
     */
    private static final int HANDLE_MSG_REQUEST_CATEGORY_SUCCESS = 0x100;
    private static final int HANDLE_MSG_REQUEST_CATEGORY_FAILED = 0x101;
    private static final int HANDLE_MSG_REQUEST_GOODS_SUCCESS = 0x102;
    private static final int HANDLE_MSG_REQUEST_GOODS_FAILED = 0x103;

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_REQUEST_CATEGORY_SUCCESS: {
                    mCategorysList.clear();
                    JSONObject response = (JSONObject) msg.obj;
                    SSJCategory category;
                    try {
                        Gson parser = new Gson();

                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            category = parser.fromJson(data.getJSONObject(i).toString(), SSJCategory.class);
                            // The entry for the current category itself is moved to the front as
                            // the "all" tag. Its real name becomes the action bar title.
                            if (category.id == mCategoryId) {
                                mActionBar.setActionbarTitle(category.name);
                                category.name = "全部";
                                mCategorysList.add(0, category);
                            } else {
                                mCategorysList.add(category);
                            }
                        }
                        // Any parse error before this point leaves the tags unset, and the
                        // exception is only logged.
                        tagsView.setCategories(mCategorysList, SSJSecondCategoryActivity.this);
                    } catch (Exception e) {
                        AppLogger.error(SSJSecondCategoryActivity.this, e.toString());
                    }

                    break;
                }
                case HANDLE_MSG_REQUEST_GOODS_SUCCESS: {
                    JSONObject response = (JSONObject) msg.obj;
                    try {
                        if (mCursor == null) {
                            mGoodsListTmp.clear();
                        }
                        Gson parser = new Gson();

                        JSONObject data = response.getJSONObject("data");

                        // Singles from the optional "item_list2" come before the goods from
                        // "item_list" in the flat list.
                        if (data.has("item_list2")) {
                            JSONArray list2Array = data.getJSONArray("item_list2");
                            SSJSingle single;
                            for (int i = 0; i < list2Array.length(); i++) {
                                single = parser.fromJson(list2Array.getJSONObject(i).toString(), SSJSingle.class);
                                mGoodsListTmp.add(single);
                            }
                        }

                        JSONArray list1Array = data.getJSONArray("item_list");
                        SSJGoods goods;
                        for (int i = 0; i < list1Array.length(); i++) {
                            goods = parser.fromJson(list1Array.getJSONObject(i).toString(), SSJGoods.class);
                            mGoodsListTmp.add(goods);
                        }

                        // Having a "page_cursor" is the only sign that another page exists;
                        // without it, paging stops and the footer is removed.
                        if (data.has("page_cursor")) {
                            mCursor = data.getString("page_cursor");
                            mHasNext = true;
                        } else {
                            mCursor = null;
                            mHasNext = false;
                        }

                        doDataFixForAdapter(mGoodsListTmp);
                    } catch (Exception e) {
                        AppLogger.error(SSJSecondCategoryActivity.this, e.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 若tag为Code300k+行*10+列，则整个条目视图被点击了；
    // 若tag为Code100k+行*10+列，则收藏按钮被点击了；
    @Override
    public void onClick(View v) {
        int tag = 0;
        try {
            tag = (Integer) v.getTag();
        } catch (Exception e) {
        }

        // The 300k range is checked first because any tag in it is also at least Code100k. The
        // remainder is row*10 + column, for example an offset of 31 means row 3, column 1, so a
        // column must be below 10.
        if (tag >= SSJEnum.RequestCode.Code300k) {
            int itemId = tag - SSJEnum.RequestCode.Code300k;
            int posX = itemId / 10;
            int posY = itemId % 10;

            // The row index is taken from mGoodsList, the paired rows, not from the flat list.
            Object exactOne = ((ArrayList<?>) mGoodsList.get(posX)).get(posY);

            // Exact class checks pick the action; any other kind of object in the row does
            // nothing.
            if (exactOne.getClass() == SSJGoods.class) {
                SSJGoods goods = (SSJGoods) exactOne;
                CollectHelper.openJumpUrl(goods.item_jump_url, this);
            } else if (exactOne.getClass() == SSJSingle.class) {
                SSJSingle single = (SSJSingle) exactOne;
                CollectHelper.openSingle(single, this);
            }
        } else if (tag >= SSJEnum.RequestCode.Code100k) {
            int itemId = tag - SSJEnum.RequestCode.Code100k;
            SSJCustomImageButton btn = (SSJCustomImageButton) v;
            int posX = itemId / 10;
            int posY = itemId % 10;
            Object exactOne = ((ArrayList<?>) mGoodsList.get(posX)).get(posY);
            if (exactOne.getClass() == SSJGoods.class) {
                SSJGoods goods = (SSJGoods) exactOne;
                CollectHelper.toggleGoodsCollect(btn, goods, this);
            } else if (exactOne.getClass() == SSJSingle.class) {
                SSJSingle single = (SSJSingle) exactOne;
                CollectHelper.toggleSingleCollect(btn, single, this);
            }
        }
    }

    @Override
    public void onTagsSelected(Object category) {
        mCursor = null;
        mHasNext = true;
        // The tag's value must be the category id as an Integer.
        mCategoryId = (Integer) category;
        mGoodsListTmp.clear();
        // With mHasNext set, the cleared list shows just the footer until the first page of the
        // new category arrives.
        doDataFixForAdapter(mGoodsListTmp);
        requestGoods();
    }
}
