/*
 * Shows a paged topic feed, optionally under an auto-scrolling banner, inside a pull-to-refresh
 * layout. initViews builds the adapter, banner and loading footer, then asks for the first page.
 * Every request goes through requestIfIdle, so none starts while another is pending;
 * TopicCallback.onResponseFinished clears that flag. TopicCallback posts results to TopicHandler,
 * whose handleJSON replaces the data when pageCursor is null and appends otherwise, saves the next
 * cursor, rebuilds the banner for a first page and notifies the adapter. Pull-to-refresh,
 * setListMode and scrolling near the end start further requests.
 */
package unnamed;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJSlideTopic;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJAutoScrollView;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJPageControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListFragment extends BaseRefreshFragment implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Topics from every page loaded so far; the adapter sees them only through adapterItems.
     */
    private List<Object> topics;
    private TopicListAdapter adapter;
    private ListView listView;
    /**
     * The adapter holds this very list, so it is changed in place and never reassigned.
     */
    private List<Object> adapterItems;
    /**
     * Read by PagerChangeListener; handleJSON may replace the list object.
     */
    ArrayList<SSJSlideTopic> slideTopics;
    private int listMode = SSJEnum.ListMode.DEFAULT;
    public int topicMode = SSJEnum.TopicMode.MAIN;
    private String pageCursor = null;// 请求下一页的页面指针cursor
    /**
     * Becomes false once a response lacks page_cursor. While true, the loading footer is shown and
     * scrolling near the end loads more.
     */
    private boolean hasMore = true;
    private Handler handler = new TopicHandler();
    /**
     * Cleared only in TopicCallback.onResponseFinished; while set, requestIfIdle refuses every
     * request.
     */
    private boolean loading = false;
    private View loadingView = null;
    public boolean hasSlides = true;
    private boolean replaceData = true;
    private TopicCallback callback = new TopicCallback();
    private LayoutInflater inflater;
    // Banner 相关UI
    private FrameLayout bannerView = null;
    private SSJAutoScrollView bannerScroll = null;
    SSJPageControl pageControl = null;
    private View divider = null;

    /**
     * Compared by reference in reloadList to notice a different user object.
     */
    private SSJUser currentUser = SSJContext.getsShareInstance().getMe();

    /**
     * Example: 20 topics with hasMore give 21 rows, the last being loadingView.
     */
    private void refreshItems(List<Object> topics) {
        adapterItems.clear();
        adapterItems.addAll(topics);
        if (hasMore) {
            adapterItems.add(loadingView);
        }
    }

    /**
     * Returns true only if the request went out. topicMode is sent as queryFrom and listMode as
     * sortType.
     */
    private boolean requestIfIdle(String pageCursor, int queryFrom, int sortType, ResponseCallback callback) {
        if (loading) {
            return false;
        } else {
            loading = true;
            HomeApi.getIndex(pageCursor, queryFrom, sortType, callback);
            return true;
        }
    }

    private void initViews(View view) {
        topics = new ArrayList<Object>();
        adapterItems = new ArrayList<Object>();
        adapter = new TopicListAdapter(getActivity(), adapterItems, topicMode, this);

        // ==========初始化Banner============

        // 初始化Banner的Tpoic数据
        slideTopics = new ArrayList<SSJSlideTopic>();

        // 初始化View
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        bannerView = (FrameLayout) inflater.inflate(R.layout.view_banner, null);
        bannerScroll = (SSJAutoScrollView) bannerView.findViewById(R.id.banner);
        pageControl = (SSJPageControl) bannerView.findViewById(R.id.page_control);
        divider = bannerView.findViewById(R.id.divide);

        // ===============初始化Loading的listView===================
        loadingView = inflater.inflate(R.layout.view_listview_loading, null);

        TextView itemLoadingMore = (TextView) loadingView.findViewById(R.id.item_loading_more);
        TextEllipsizer.ellipsize(itemLoadingMore).prepare().build();

        // =============初始化List的数据==============
        refreshItems(topics);
        adapter.notifyDataSetChanged();

        listView = (ListView) view.findViewById(R.id.topiclist);
        // The header is added before setAdapter, as ListView needs on older platform versions;
        // NO_BANNER mode gets no header.
        if (topicMode != SSJEnum.TopicMode.NO_BANNER) {
            listView.addHeaderView(bannerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setDividerHeight(0);

        initRefreshView(view, new RefreshChecker(this));
        int topBarHeight = DisplayUtils.getToolbarHeightWithStatusBar();
        int tabBarHeight = (topicMode == SSJEnum.TopicMode.MAIN) ? DisplayUtils.dpToPx(getActivity(), 49) : 0;
        refreshLayout.setY(DisplayUtils.getToolbarHeight());
        // Height is the screen minus both bars, for example 1920 - 210 - 147 = 1563 px, with the
        // 49 dp tab bar counted only in MAIN mode. The layout is moved down by the toolbar height.
        refreshLayout.getLayoutParams().height = DisplayUtils.getScreenHeight(getActivity()) - topBarHeight - tabBarHeight;
        // 加载第一页
        requestIfIdle(null, topicMode, listMode, callback);
    }

    /**
     * Stops auto-scroll before rebuilding. With slides, the height is the shown factor times the
     * screen width less 20 dp: a 1080 px screen at 60 px per 20 dp gives 1020 × 0.66556 ≈ 678 px
     * after truncation.
     */
    private void updateBanner() {
        if (bannerScroll != null) {
            bannerScroll.stopAutoScroll();
        }

        FrameLayout.LayoutParams bannerParams;
        if (hasSlides) {
            bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (0.6655574043261231 * (DisplayUtils.getScreenWidth(getActivity())
                            - DisplayUtils.dpToPx(getActivity(), 2 * 10))));// 图像的适配尺寸
            // A shallow clone, so the next slideTopics.clear() in handleJSON cannot empty the
            // running banner's list.
            bannerScroll.setAutoScrollAdapter(new BannerAdapter(getActivity(), (ArrayList<SSJSlideTopic>) slideTopics.clone()));
            bannerScroll.setOnPageSelectedListener(new PagerChangeListener(this));
            pageControl.setNumOfPager(slideTopics.size());
            if (slideTopics.size() < 2) {
                pageControl.setVisibility(View.GONE);
            } else {
                pageControl.setVisibility(View.VISIBLE);
            }
            bannerScroll.startAutoScroll();
            divider.setVisibility(View.GONE);
        } else {
            // With no slides, the banner collapses to 0×0 and the divider turns INVISIBLE, keeping
            // its space.
            bannerParams = new FrameLayout.LayoutParams(0, 0);
            pageControl.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
        }
        bannerScroll.setLayoutParams(bannerParams);

    }

    @Override
    public ListView getListView() {
        return getTopicListView();
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
        super.onRefreshBegin(frame);
        // The cursor is reset only if the request was sent. When a page load is already pending,
        // the refresh is dropped and that response still appends.
        if (requestIfIdle(null, topicMode, listMode, callback)) {
            pageCursor = null;
        }
    }

    @Override
    public void reloadList() {
        super.reloadList();
        SSJUser me = SSJContext.getsShareInstance().getMe();
        if (currentUser != me) {
            currentUser = me;
            refreshCurrent();
        }
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
        // Restarts from the first page; if a request is pending, the new mode waits for the next
        // request.
        onRefreshBegin(refreshLayout);
    }

    public ListView getTopicListView() {
        return listView;
    }

    // 加载下一页
    public void loadMore() {
        // Logged even when the call is refused. A null pageCursor here fetches a first page, which
        // then replaces the list.
        MobclickAgent.onEvent(getActivity(), "umeHomeLifting");
        requestIfIdle(pageCursor, topicMode, listMode, callback);
    }

    @Override
    public void onClick(View v) {
        // Tags are a base constant plus an index into adapterItems; a missing or non-Integer tag
        // is caught and becomes 0. Tags at or above MY_TOPICS_COLLECT are taken first, so the
        // collect-button range covers only tags below it.
        int tag = 0;
        try {
            tag = (Integer) v.getTag();
        } catch (Exception e) {
            tag = 0;
        }
        if (tag >= SSJEnum.ViewTag.MY_TOPICS_COLLECT) {
            MobclickAgent.onEvent(getActivity(), "umeMyTopicsCollectClick");
            // For example, MY_TOPICS_COLLECT + 3 opens adapterItems index 3, which must be an
            // SSJTopic and not the loading footer.
            int index = tag - SSJEnum.ViewTag.MY_TOPICS_COLLECT;
            SSJTopic topic = (SSJTopic) adapterItems.get(index);
            CollectHelper.openTopic(topic, getActivity());
        } else if (tag >= SSJEnum.ViewTag.COLLECT_BUTTON) {
            int index = tag - SSJEnum.ViewTag.COLLECT_BUTTON;
            SSJDrawableCenterButton btn = (SSJDrawableCenterButton) v;
            SSJTopic topic = (SSJTopic) adapterItems.get(index);
            CollectHelper.toggleTopicCollect(null, topic, getActivity());
            // The flag and count are read after the toggle call and given to the adapter to redraw
            // the button; only a flag of 1 counts as set.
            boolean oldStatus = (topic.is_my_collection == 1);
            long collectNum = topic.topic_collected_times;
            adapter.setCollectState(btn, oldStatus, collectNum);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_topic, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                int lastvisibleItem = view.getLastVisiblePosition();
                // Positions include the banner header. With 20 topics, stopping with position 18
                // or later visible loads more. With no topics the threshold is -2, so any stop
                // loads while hasMore holds.
                if (hasMore && lastvisibleItem >= topics.size() - 2) {
                    loadMore();
                }
            }
            break;

            default:
                break;
        }

    }

    /**
     * Bound to the looper of the thread that builds the fragment. Message 256 carries a successful
     * response and 257 an error; each case ends the refresh animation.
     */
    class TopicHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    refreshLayout.refreshComplete();
                    handleJSON((JSONObject) msg.obj);
                    break;
                case 257:
                    AppLogger.debug("SSJMainTopicFragment", "Request Error");
                    refreshLayout.refreshComplete();
                    break;
                default:
                    AppLogger.debug("SSJMainTopicFragment", "Other message");
                    refreshLayout.refreshComplete();
                    break;
            }
        }

        private void handleJSON(JSONObject json) {
            // pageCursor still holds the cursor that was sent, so null means a first page, which
            // replaces the old topics and slides.
            if (pageCursor == null) {
                // 加载第一页时，清空之前的数据链表，然后填入新的进去
                topics.clear();
                slideTopics.clear();
                replaceData = true;
            } else {
                replaceData = false;
            }

            try {
                Gson gsonParser = new Gson();
                // A missing data or topic_list throws into the catch below, which skips
                // refreshItems. On a first page, topics is cleared by then while adapterItems
                // keeps the old rows.
                JSONObject jsonData = json.getJSONObject("data");
                JSONArray jsonTopics = jsonData.getJSONArray("topic_list");

                for (int i = 0; i < jsonTopics.length(); i++) {
                    JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                    SSJTopic topic = gsonParser.fromJson(jsonTopic.toString(), SSJTopic.class);
                    topics.add(topic);
                }

                // A missing page_cursor resets the cursor to null and sets hasMore false, which
                // ends scroll-triggered loading.
                if (jsonData.has("page_cursor")) {
                    pageCursor = jsonData.getString("page_cursor");
                    hasMore = true;
                } else {
                    // 直接把页面cursor置空
                    pageCursor = null;
                    hasMore = false;
                }

                // Get slide list from json
                if (jsonData.has("slide_list")) {
                    slideTopics.clear();
                    try {
                        JSONArray jsonSlides = jsonData
                                .getJSONArray("slide_list");

                        // Init the slide list
                        SlideManager slideParser = SlideManager
                                .getInstance();
                        slideTopics = slideParser.parseSlides(jsonSlides);
                        if (slideTopics.size() > 0) {
                            hasSlides = true;
                        } else {
                            hasSlides = false;
                        }
                    } catch (Exception e1) {
                        // Any failure while reading slides counts as having none.
                        hasSlides = false;
                    }

                } else {
                    // Don't have slidetopic, so we have no slides
                    hasSlides = false;
                }

                // Pop-up slides go to the shared SlideManager; errors there are ignored.
                if (jsonData.has("slide_pop_list")) {
                    try {
                        JSONArray jsonSlides = jsonData.getJSONArray("slide_pop_list");
                        SlideManager slidePopParser = SlideManager.getInstance();
                        slidePopParser.initSlidePops(jsonSlides);
                    } catch (Exception e) {
                    }
                }
                // 把加载的话题放入listview并显示
                refreshItems(topics);
                // The banner is rebuilt only on a first page and in banner modes, so a slide_list
                // on later pages changes slideTopics without reaching the screen.
                if (replaceData && topicMode != SSJEnum.TopicMode.NO_BANNER) {
                    updateBanner();
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                AppLogger.debug("SSJMainTopicFragment", json.toString());
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Posts results to TopicHandler, so parsing and list changes run on the handler's looper.
     */
    class TopicCallback implements ResponseCallback {
        @Override
        public void onResponseError(int statusCode, JSONObject errorResponse) {
            Message msg = handler.obtainMessage(257);
            msg.arg1 = statusCode;
            msg.obj = errorResponse;
            handler.sendMessage(msg);
            refreshLayout.refreshComplete();
        }

        @Override
        public void onResponseFinished() {
            // Request Finished, can send another request then.
            loading = false;
            refreshLayout.refreshComplete();
        }

        @Override
        public void onResponseSuccess(JSONObject result) {
            Message msg = handler.obtainMessage(256);
            msg.obj = result;
            handler.sendMessage(msg);
            refreshLayout.refreshComplete();
        }
    }
}
