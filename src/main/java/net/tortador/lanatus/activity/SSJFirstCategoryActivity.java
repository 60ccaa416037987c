/*
 * Loads a two-level category tree in stages and feeds it to CategoryListAdapter, which reads
 * mCateDepth1List and mCateDepth2Map. onCreate and each pull-to-refresh call loadCateData. The
 * top-level reply is posted to cateDepth1Handler, which rebuilds the top-level list, and
 * getCateDepth2 then starts one sub-category request per entry. Each of those replies goes to its
 * own SSJCateDepth2Handler, tagged with the category id and the load number; it collects results
 * in mCateDepth2MapTemp and copies them into the shown map once the count reaches the number of
 * top-level categories. All the handlers are created on the main thread, so the shared lists, maps
 * and counters are only touched there.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CategoryRequest;
import unnamed.CategoryListAdapter;
import unnamed.ResponseCallback;

/**
 * Shows the category tree. It loads and shows the top-level categories, then loads the
 * sub-categories of each, and shows those only once every sub-category request of the load has
 * succeeded.
 */
@SuppressLint("HandlerLeak")
public class SSJFirstCategoryActivity extends SSJBaseActivity {
    /** 列表请求成功的操作 */
    private static final int HANDLE_MSG_REQUEST_LIST_SUCCESS = 0x100;

    /** 列表请求失败的操作 */
    private static final int HANDLE_MSG_REQUEST_LIST_FAILURE = 0x101;

    /**
     * One shared callback for every top-level request; it only forwards the results as messages to
     * cateDepth1Handler.
     */
    private SSJCateDepth1Response cateDepth1Response = new SSJCateDepth1Response();
    /**
     * Created along with the activity on the main thread, so its messages are handled on that
     * thread's looper.
     */
    private SSJCateDepth1Handler cateDepth1Handler = new SSJCateDepth1Handler();
    private ListView mCateListView;
    private CategoryListAdapter mCateAdapter;
    /** 一级分类 */
    private List<SSJCategory> mCateDepth1List;
    /** 二级分类 */
    private HashMap<Integer, List<SSJCategory>> mCateDepth2Map;
    /**
     * Gathers the current load's sub-category lists, keyed by top-level id, until all of them have
     * arrived; mCateDepth2Map is only ever replaced as a whole from it.
     */
    private HashMap<Integer, List<SSJCategory>> mCateDepth2MapTemp;

    /** 二级分类请求完成的数量 */
    private int depth2RequestCount = 0;

    /** The current load of sub-categories; answers to a load a refresh replaced are dropped. */
    private int depth2Load = 0;

    /**
     * 初始化 视图控件
     */
    private void assignViews() {
        mCateListView = (ListView) findViewById(R.id.cate_list_view);
        mCateDepth1List = new ArrayList<>();
        mCateDepth2Map = new HashMap<>();
        mCateDepth2MapTemp = new HashMap<>();
        mCateAdapter = new CategoryListAdapter(this, mCateDepth1List, mCateDepth2Map);
        mCateListView.setAdapter(mCateAdapter);
    }

    /**
     * 获取一级分类
     */
    private void getCateDepth1(ResponseCallback response) {
        CategoryRequest.getCategories(0, 1, response);
    }

    /**
     * 获取二级分类
     */
    private void getCateDepth2(List<SSJCategory> cateList) {
        // Each load starts its own count, so neither a failed load nor one still running mixes
        // into it.
        ++depth2Load;
        // Partial results from an earlier load are dropped and the count is reset, because
        // counting restarts from zero for the new list.
        mCateDepth2MapTemp.clear();
        depth2RequestCount = 0;
        for (SSJCategory ssjCategory : cateList) {
            // Each request gets its own handler carrying its top-level id, so replies can arrive
            // in any order and still land under the right key.
            final SSJCateDepth2Handler handler = new SSJCateDepth2Handler(ssjCategory.id, depth2Load);
            CategoryRequest.getCategories(ssjCategory.id, 2, new ResponseCallback() {
                @Override
                public void onResponseError(int arg1, JSONObject obj) {
                    Message msg = handler.obtainMessage(HANDLE_MSG_REQUEST_LIST_FAILURE);
                    msg.arg1 = arg1;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                    refreshView.refreshComplete();
                }

                @Override
                public void onResponseSuccess(JSONObject obj) {
                    Message msg = handler.obtainMessage(HANDLE_MSG_REQUEST_LIST_SUCCESS);
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponseFinished() {
                    refreshView.refreshComplete();
                }
            });
        }
    }

    /**
     * 加载 分类数据
     */
    private void loadCateData() {
        getCateDepth1(cateDepth1Response);
    }

    @Override
    protected void doRefresh(PtrFrameLayout frame) {
        // The base refresh runs first, then the whole tree is reloaded from the top level.
        super.doRefresh(frame);
        loadCateData();
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_category);
        initActionBar();

        addRefreshView();
        // Must run before loadCateData, because the handlers write into the lists, map and adapter
        // that it creates.
        assignViews();
        loadCateData();
    }

    /**
     * Forwards top-level replies to cateDepth1Handler as messages; the error path also stops the
     * refresh indicator.
     */
    class SSJCateDepth1Response implements ResponseCallback {
        @Override
        public void onResponseError(int arg1, JSONObject obj) {
            Message msg = cateDepth1Handler.obtainMessage(HANDLE_MSG_REQUEST_LIST_FAILURE);
            msg.arg1 = arg1;
            msg.obj = obj;
            cateDepth1Handler.sendMessage(msg);
            refreshView.refreshComplete();
        }

        @Override
        public void onResponseSuccess(JSONObject obj) {
            Message msg = cateDepth1Handler.obtainMessage(HANDLE_MSG_REQUEST_LIST_SUCCESS);
            msg.obj = obj;
            cateDepth1Handler.sendMessage(msg);
        }

        @Override
        public void onResponseFinished() {
            refreshView.refreshComplete();
        }
    }

    /**
     * 请求一级分类 后 的响应
     */
    class SSJCateDepth1Handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 成功处理
                case HANDLE_MSG_REQUEST_LIST_SUCCESS:
                    // The adapter is told of the new top-level list at once; its sub-categories
                    // follow when all of them have arrived.
                    mCateDepth1List.clear();
                    try {
                        JSONObject obj = (JSONObject) msg.obj;
                        Gson parser = new Gson();
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject subObj = array.getJSONObject(i);
                            SSJCategory item = parser.fromJson(subObj.toString(), SSJCategory.class);
                            mCateDepth1List.add(item);
                        }
                        // 有一级分类
                        if (mCateDepth1List.size() > 0) {
                            // 开始遍历 一级分类下的 二级分类
                            getCateDepth2(mCateDepth1List);
                        }
                    } catch (JSONException e) {
                        // A malformed reply stops the refresh indicator; entries parsed before the
                        // error stay in the list, and no sub-category load starts.
                        e.printStackTrace();
                        refreshView.refreshComplete();
                    }
                    // Runs after both a successful parse and a parse failure, so the list view
                    // always redraws with the rebuilt top level.
                    mCateAdapter.notifyDataSetChanged();
                    break;
                // 失败处理
                case HANDLE_MSG_REQUEST_LIST_FAILURE:
                    break;
            }
        }
    }

    /**
     * 获取二级目录 后 的响应
     */
    class SSJCateDepth2Handler extends Handler {
        /** 一级分类 id */
        private int depth1Id;
        /** The load this request belongs to */
        private int load;

        public SSJCateDepth2Handler(int depth1Id, int load) {
            this.depth1Id = depth1Id;
            this.load = load;
        }

        @Override
        public void handleMessage(Message msg) {
            // Example: a refresh raises depth2Load from 1 to 2, so a late reply from load 1
            // returns here without touching the map or the count.
            if (load != depth2Load) {
                return;
            }
            switch (msg.what) {
                // 成功处理
                case HANDLE_MSG_REQUEST_LIST_SUCCESS:
                    try {
                        JSONObject obj = (JSONObject) msg.obj;
                        Gson parser = new Gson();
                        JSONArray array = obj.getJSONArray("data");
                        List<SSJCategory> tempCateTwo = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject subObj = array.getJSONObject(i);
                            SSJCategory item = parser.fromJson(subObj.toString(), SSJCategory.class);
                            tempCateTwo.add(item);
                        }
                        // Only the first entry with depth 1 is removed, then the loop stops; for
                        // example [A(1), B(2), C(2)] becomes [B, C], and a list with no depth-1
                        // entry is kept whole.
                        for (int i = 0; i < tempCateTwo.size(); i++) {
                            if (tempCateTwo.get(i).depth == 1) {
                                tempCateTwo.remove(i);
                                break;
                            }
                        }
                        /** 放入对应的 一级分类中 */
                        mCateDepth2MapTemp.put(depth1Id, tempCateTwo);
                        depth2RequestCount++;

                        // Example: with three top-level categories, the third successful reply of
                        // the load swaps the temp map into mCateDepth2Map, resets the count and
                        // refreshes the adapter; the first two replies only store their lists.
                        if (depth2RequestCount == mCateDepth1List.size()) {
                            mCateDepth2Map.clear();
                            mCateDepth2Map.putAll(mCateDepth2MapTemp);
                            mCateDepth2MapTemp.clear();
                            depth2RequestCount = 0;
                            mCateAdapter.notifyDataSetChanged();
                            refreshView.refreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshView.refreshComplete();
                    }
                    break;
                case HANDLE_MSG_REQUEST_LIST_FAILURE:
                    // A failure discards the lists this load has gathered and resets the count,
                    // while mCateDepth2Map keeps its earlier contents.
                    mCateDepth2MapTemp.clear();
                    depth2RequestCount = 0;
                    break;
            }
        }
    }
}
