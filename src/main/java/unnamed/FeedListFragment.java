/*
 * Shows a paged feed of posts with pull-to-refresh, load-more on scroll and an optional topic
 * header image. loadFeeds uses loading to refuse overlapping requests, and PostApi.queryPosts
 * answers through FeedRequestCallback. That callback posts message 256 or 257 to FeedHandler, and
 * its onResponseFinished clears loading. FeedHandler treats a null pageCursor as a first page: it
 * clears feedItems, may insert the header view, appends the parsed posts and stores the next
 * cursor. feedItems is copied into displayItems, the adapter's list, with a loading row appended
 * while a next cursor exists.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJFeedTopic;
import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListFragment extends BaseRefreshFragment implements AbsListView.OnScrollListener {

    private ListView listView;
    private View loadingView;
    /**
     * Cursor for the next page. Null means either that no more pages exist or that the next
     * response is a first page, for which FeedHandler clears feedItems.
     */
    private String pageCursor;
    private Handler handler = new FeedHandler();
    private boolean firstPage = true;
    private LayoutInflater inflater;
    private View headerView;
    private ImageButton headerImage;
    private View rootView;
    private SSJPullToRefreshFrameLayout refreshLayout2;

    /**
     * A single callback instance is shared by all feed requests.
     */
    private FeedRequestCallback callback = new FeedRequestCallback();

    /**
     * The adapter's list: feedItems, plus the loading row while more pages exist.
     */
    private ArrayList<Object> displayItems = new ArrayList<Object>();
    /**
     * Posts in order, with the header view as the first entry when the current topic has an image.
     */
    private ArrayList<Object> feedItems = new ArrayList<Object>();
    private FeedItemAdapter feedAdapter;
    /**
     * True while a request is in flight; it is set in loadFeeds and cleared only in
     * FeedRequestCallback.onResponseFinished.
     */
    private boolean loading;
    /**
     * Topic parsed from the latest first page that carried a valid one; later responses without it
     * leave it unchanged. OpenEditorClickListener reads it.
     */
    SSJFeedTopic topic = null;

    /**
     * loadingView is appended only while pageCursor is non-null, so the loading row disappears
     * once a response arrives without a next cursor.
     */
    private void updateDisplayList(List<Object> source) {
        displayItems.clear();
        displayItems.addAll(source);
        if (pageCursor != null) {
            displayItems.add(loadingView);
        }
    }

    /**
     * Returns false without sending anything when a request is already running; callers use the
     * result to decide whether to reset pageCursor.
     */
    private boolean loadFeeds(String cursor, ResponseCallback callback) {
        if (loading) {
            return false;
        }
        loading = true;

        PostApi.queryPosts(cursor, callback);
        return true;
    }

    private void initHeader() {
        // The header stays hidden until a first page brings a topic with an image URL.
        headerView = inflater.inflate(R.layout.view_feed_header, null);
        headerView.setVisibility(View.GONE);
        headerImage = (ImageButton) headerView.findViewById(R.id.feed_header_image);
        headerImage.setOnClickListener(new OpenEditorClickListener(this));
        // The header image height is 130/320 of the screen width; for example, 1080 px wide gives
        // (int) 438.75 = 438 px.
        int height = (int) (DisplayUtils.getScreenWidth(getActivity()) * 130.0f / 320.0f);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        headerImage.setLayoutParams(rp);
    }

    private void initListView() {
        refreshLayout2 = (SSJPullToRefreshFrameLayout)rootView.findViewById(R.id.refresh_view);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnScrollListener(this);

        initHeader();
        initRefreshView(rootView);
        // The refresh layout is moved down by the toolbar height. Its height is the screen height
        // minus the toolbar-plus-status-bar height and minus 49 dp.
        refreshLayout.setY(DisplayUtils.getToolbarHeight());
        refreshLayout.getLayoutParams().height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.getToolbarHeightWithStatusBar() - DisplayUtils.dpToPx(getActivity(), 49.0f);

        // The loading row is inflated once and then reused as a plain item in displayItems.
        loadingView = inflater.inflate(R.layout.view_listview_loading, null);
        TextView text = (TextView) loadingView.findViewById(R.id.item_loading_more);
        TextEllipsizer.ellipsize(text).prepare().build();

        // Seeds displayItems before initAdapter hands it to the adapter.
        updateDisplayList(feedItems);
    }

    private void initAdapter() {
        feedAdapter = new FeedItemAdapter(getActivity(), R.layout.item_feed, displayItems);
        listView.setAdapter(feedAdapter);
        feedAdapter.notifyDataSetChanged();
    }

    private void loadTopicImage() {
        headerView.setBackgroundColor(Color.WHITE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_photo)
                .showImageForEmptyUri(R.mipmap.bg_photo)
                .showImageOnFail(R.mipmap.bg_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(topic.img_url, headerImage, options, null);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    public void onBroadcast(Bundle bundle) {
        if (bundle == null) {
            AppLogger.error("SSJFeedListFragment", "broadcast params null");
            return;
        }
        int code = bundle.getInt("action", -1);
        if (code == SSJEnum.FeedAction.ADD) {
            // pageCursor is cleared only when the request actually started. When a load is already
            // running, this reload is dropped and the cursor stays as it was.
            if (loadFeeds(null, callback)) {
                pageCursor = null;
            }
        } else if (code == SSJEnum.FeedAction.DELETE) {
            String feed_id = bundle.getString("feed_id");
            if(feedItems == null || feed_id == null){
                return;
            }
            // Matches by exact class and _id, and removes only the first match. The break right
            // after remove stops the for-each before its iterator advances, which would otherwise
            // throw ConcurrentModificationException.
            for (Object obj: feedItems){
                if(obj.getClass() == SSJFeedItem.class) {
                    SSJFeedItem feedItem = (SSJFeedItem) obj;
                    if (feedItem._id.equals(feed_id)) {
                        feedItems.remove(feedItem);
                        updateDisplayList(feedItems);
                        feedAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
        super.onRefreshBegin(frame);
        // Same reset as the ADD broadcast: the pending response will be handled as a first page.
        if (loadFeeds(null, callback)) {
            pageCursor = null;
        }

    }

    @Override
    public void reloadList() {
        super.reloadList();
        refreshCurrent();
    }

    /**
     * Uses the stored cursor; it does nothing while another request is running.
     */
    public void loadNextPage() {
        loadFeeds(pageCursor, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflater must be stored first, because initHeader and initListView inflate with it.
        // initListView must also precede initAdapter, which needs listView and displayItems.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_feed_list, container, false);

        initListView();
        initAdapter();

        reloadList();

        return rootView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                int lastItemIndex = view.getLastVisiblePosition();
                // Loads more only when scrolling settles and the last visible position reaches the
                // end: size - 1 with the header hidden, size - 2 with it shown. Example: 11
                // entries (10 posts and the loading row) without a header trigger at position 10,
                // the loading row.
                if (pageCursor != null && lastItemIndex >= displayItems.size() - (headerView.getVisibility() == View.GONE ? 1 : 2)) {
                    loadNextPage();
                }
                break;
        }
    }

    /**
     * Forwards success and error as messages 256 and 257, so that all list changes happen on the
     * handler's looper.
     */
    class FeedRequestCallback implements ResponseCallback {

        @Override
        public void onResponseFinished() {
            loading = false;
            refreshLayout.refreshComplete();
        }

        @Override
        public void onResponseSuccess(JSONObject response) {
            Message m = handler.obtainMessage(256);
            m.obj = response;
            handler.sendMessage(m);
            refreshLayout.refreshComplete();
        }

        @Override
        public void onResponseError(int code, JSONObject response) {
            Message m = handler.obtainMessage(257);
            m.arg1 = code;
            m.obj = response;
            handler.sendMessage(m);
            refreshLayout.refreshComplete();
        }
    }

    class FeedHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    refreshLayout.refreshComplete();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A still-null cursor means this response is a first page, so the earlier
                    // posts are dropped.
                    if (pageCursor == null) {
                        feedItems.clear();
                        firstPage = true;
                    } else {
                        firstPage = false;
                    }
                    try {
                        Gson parser = new Gson();
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONArray data = jsonObject.getJSONArray("post_list");
                        if(firstPage){
                            // A topic that fails to parse is ignored, and the previous topic is
                            // kept.
                            if(jsonObject.has("default_post_topic")){
                                try {
                                    JSONObject topicObject = jsonObject.getJSONObject("default_post_topic");
                                    topic = parser.fromJson(topicObject.toString(), SSJFeedTopic.class);
                                } catch (Exception ignored){

                                }
                            }
                            // The header goes into feedItems before any post, so it is shown as
                            // the first list item.
                            if (topic == null || topic.img_url == null) {
                                headerView.setVisibility(View.GONE);
                            } else {
                                headerView.setVisibility(View.VISIBLE);
                                feedItems.add(headerView);
                                loadTopicImage();
                            }
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject post = data.getJSONObject(i);
                            SSJFeedItem feedItem = parser.fromJson(post.toString(), SSJFeedItem.class);
                            feedItems.add(feedItem);
                        }
                        // A missing page_cursor ends paging: updateDisplayList drops the loading
                        // row, and onScrollStateChanged no longer loads more.
                        if (jsonObject.has("page_cursor")) {
                            pageCursor = jsonObject.getString("page_cursor");
                        } else {
                            pageCursor = null;
                        }
                        updateDisplayList(feedItems);
                        feedAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        AppLogger.debug("SSJFeedListFragment", msg.obj.toString());
                    }
                    break;
                // Errors are only logged, and the user sees no message.
                case 257:
                    AppLogger.debug("SSJFeedListFragment", "Request Error");
                    refreshLayout.refreshComplete();
                    break;
                default:
                    AppLogger.debug("SSJFeedListFragment", "Other message");
                    refreshLayout.refreshComplete();
                    break;
            }
        }
    }

}
