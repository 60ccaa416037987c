/*
 * Runs a paged goods search and lets the user pick one result, which goes back to the caller as
 * the activity result. A search starts from the text passed in the launching intent or from the
 * keyboard's search action, and scrolling near the end fetches the next page of 15. Each request
 * is numbered in mRequestCount, so only the answer to the latest one changes the list or the
 * loading flag. Parsed goods build up in mContent, and updateDataSource copies them into the
 * adapter's list with the loading footer view after them while more pages remain.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJGoods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import unnamed.SearchGoodsAdapter;
import unnamed.TaobaoSdkManager;
import unnamed.TextEllipsizer;

public class SSJSearchTaeActivity extends SSJBaseActivity {
    public static final String KEY_SEARCH_TEXT = "search_text";

    private RelativeLayout mSearchBar;
    EditText mSearchTextEdit;
    private ListView mListView;

    /**
     * Page number the next request asks for; it starts at 1, goes back to 1 for a new search, and
     * goes up by one after each parsed answer.
     */
    int mCurrentPageno = 1;
    private final int mPageSize = 15;
    boolean mHasMore = false;
    /**
     * This is set while a page request is in flight. request() ignores calls until
     * onResponseFinished clears it; a new search clears it at once.
     */
    boolean mLoading = false;
    /**
     * This counts the requests sent. An answer to any but the latest is dropped, so the search
     * a new one replaced shows nothing.
     */
    int mRequestCount = 0;

    String mSearchText;
    ArrayList<SSJGoods> mContent;
    private ArrayList<Object> mDataSource;
    private SearchGoodsAdapter mAdapter;
    private View mViewLoading;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tae);
        initActionBar();

        assignViews();
        initData();
        initLinsteners();

        Intent it = getIntent();
        // When the extra is present the first page is fetched at once; otherwise the list shows
        // only the loading footer until the user searches.
        mSearchText = it.getStringExtra(KEY_SEARCH_TEXT);
        if (mSearchText != null) {
            mSearchTextEdit.setText(mSearchText);
            request();
        }
    }

    private void assignViews() {
        mSearchBar = (RelativeLayout) findViewById(R.id.search_bar);
        mSearchTextEdit = (EditText) findViewById(R.id.search_text_edit);
        mListView = (ListView) findViewById(R.id.list_view);

        // The footer view is created once and reused, so it can be put back at the end of the list
        // each time the list is rebuilt.
        mViewLoading = getLayoutInflater().inflate(R.layout.view_listview_loading, null);
        TextEllipsizer.ellipsize((TextView) mViewLoading.findViewById(R.id.item_loading_more))
                .prepare().build();
    }

    private void initData() {
        mContent = new ArrayList<>();
        mDataSource = new ArrayList<>();
        mAdapter = new SearchGoodsAdapter(this, getLayoutInflater(), mDataSource);
        mListView.setAdapter(mAdapter);
        // Before the first answer the list holds only the footer, so a spinner row shows while the
        // initial search loads.
        mDataSource.add(mViewLoading);
        mAdapter.notifyDataSetChanged();
    }

    private void initLinsteners() {
        mSearchTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = mSearchTextEdit.getText().toString();
                    // An empty query, or one equal to the current search, sends nothing and only
                    // hides the keyboard.
                    if (text.length() > 0 && !text.equals(mSearchText)) {
                        mCurrentPageno = 1;
                        mSearchText = text;
                        // Clearing the flag lets request() go out even while an older page is in
                        // flight; the higher request number then makes that older answer get
                        // dropped.
                        mLoading = false;
                        request();
                    }
                    hideSoftInputView(v);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int lastPos = view.getLastVisiblePosition();
                        // Loads the next page once the list stops near its end, for example with
                        // 15 goods once position 13 or later is on screen; request() itself drops
                        // the call if a page is already loading.
                        if (mHasMore && lastPos >= mContent.size() - 2) {
                            request();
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
        });

        mAdapter.setListener(new SearchGoodsAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(SearchGoodsAdapter adapter, int pos) {
                // The adapter position indexes mContent directly because the goods come first in
                // the adapter's list, with the footer only after them.
                SSJGoods goods = mContent.get(pos);
                if (goods != null) {
                    TaobaoSdkManager.getInstance().showItemDetail(goods.auction_id,
                            SSJSearchTaeActivity.this);
                }
            }

            @Override
            public void onActionBtnClicked(SearchGoodsAdapter adapter, int pos) {
                SSJGoods goods = mContent.get(pos);
                if (goods != null) {
                    Intent it = new Intent();
                    // The caller reads the chosen goods from the "select_result" extra.
                    it.putExtra("select_result", goods);
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });
    }

    final void request() {
        // A call made while a page is in flight is dropped; a new search typed in the meantime
        // clears mLoading first.
        if (!mLoading) {
            mLoading = true;
            // The number is captured for the callbacks below, which compare it to the counter to
            // tell whether this is still the latest request.
            final int requestNo = ++mRequestCount;
            PostApi.searchItems(mSearchText, mPageSize, mCurrentPageno, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    if (requestNo != mRequestCount) {
                        return;
                    }
                    try {
                        JSONObject details = response.getJSONObject("data");
                        if (details != null) {
                            JSONArray goods = details.getJSONArray("list");
                            if (goods != null) {
                                // The first page replaces the previous results, and later pages
                                // are appended. The old list therefore stays visible until the new
                                // search's first page arrives.
                                if (mCurrentPageno == 1) {
                                    mContent.clear();
                                }
                                SSJGoods model;
                                Gson parser = new Gson();
                                for (int i = 0; i < goods.length(); i++) {
                                    model = parser
                                            .fromJson(goods.getJSONObject(i).toString(), SSJGoods.class);
                                    mContent.add(model);
                                }

                                if (mContent.size() == 0) {
                                    showToast("搜索无结果\n换个关键词试试吧");
                                }
                            }

                            // A missing count throws here, so the page number is not advanced and
                            // the list is not rebuilt for that answer.
                            int total = details.getInt("total_nums");
                            // Example with 40 results: after page 2 the check is 40 > 30, so there
                            // are more pages; after page 3 it is 40 > 45, so the footer goes away
                            // and scrolling stops fetching.
                            mHasMore = total > mCurrentPageno * mPageSize;
                            mCurrentPageno++;

                            updateDataSource();
                        }
                    } catch (JSONException e) {
                        AppLogger.error("SSJSearchTaeActivity", e.toString());
                    }
                }

                @Override
                public void onResponseError(int statusCode, JSONObject response) {
                    // Errors from requests a newer search has replaced are not shown.
                    if (requestNo == mRequestCount) {
                        showToast("网络错误");
                    }
                }

                @Override
                public void onResponseFinished() {
                    // Only the latest request reopens request(), so an older one finishing cannot
                    // clear the flag while the newer one is still loading.
                    if (requestNo == mRequestCount) {
                        mLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the adapter's list from scratch: all parsed goods, then the footer only when
     * mHasMore says another page exists.
     */
    final void updateDataSource() {
        mDataSource.clear();
        mDataSource.addAll(mContent);
        if (mHasMore) {
            mDataSource.add(mViewLoading);
        }
        mAdapter.notifyDataSetChanged();
    }
}
