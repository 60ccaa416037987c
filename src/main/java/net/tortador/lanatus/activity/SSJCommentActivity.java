/*
 * Shows one feed's comments in a list and lets the user post, reply to, delete or report comments.
 * onCreate reads the feed or its id from the Intent, fills the avatar tables and wires the views,
 * then updateFeedId starts the first page query. Each query success merges parsed comments into
 * comments, and updateListView rebuilds commentsCache (header views, then comments, then an
 * optional loading footer), which is what the adapter shows. Because of that layout, every adapter
 * position must be offset by headerCount before indexing comments. A global layout listener moves
 * the edit bar above the keyboard and cooperates with replyComment, which holds the reply target
 * until a send or until the keyboard closes with empty text.
 */
package net.tortador.lanatus.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJComment;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.view.SSJHeadViewBar;
import net.tortador.lanatus.view.SSJShareView;

import unnamed.AppLogger;
import unnamed.CommentAdapter;
import unnamed.DisplayUtils;
import unnamed.ItemActionMenu;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import unnamed.TextEllipsizer;

/**
 * 评论页。
 */
public class SSJCommentActivity extends SSJBaseActivity {

    /**
     * Intent extra holding a whole feed item as JSON; initData checks it before KEY_FEED_ID, so it
     * wins when both are present.
     */
    public static final String KEY_FEED = "feed";
    public static final String KEY_FEED_ID = "feed_id";

    protected String feedId = null;
    protected SSJFeedItem feedItem = null;
    /**
     * Parsed SSJComment objects in display order; the adapter never reads this list directly, only
     * the copy rebuilt into commentsCache.
     */
    ArrayList<Object> comments = null;
    /**
     * The adapter's backing list, cleared and refilled by updateListView, so it mixes View items
     * (headers, loading footer) with comments.
     */
    private ArrayList<Object> commentsCache = null;
    protected CommentAdapter adapter = null;
    private boolean hasMore = true;
    /**
     * Keeps request from starting a second page query while one is in flight; reset in
     * onResponseFinished whether the query succeeded or failed.
     */
    boolean loading = false;
    /**
     * Null before the first page and after a response without page_cursor; a null cursor makes the
     * next success replace the list rather than append.
     */
    String pageCursor = null;
    private int pageSize = 10;

    /**
     * Every loading, empty-URI and failure case falls back to the default head icon, so an avatar
     * slot is never blank.
     */
    protected static final DisplayImageOptions OPTIONS_T = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_head)
            .showImageForEmptyUri(R.mipmap.icon_head)
            .showImageOnFail(R.mipmap.icon_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Taken from total_num on each page response; local deletes and posts leave it unchanged.
     */
    protected int commentSum = 0;
    /**
     * Comment being replied to; its uiid and display name are sent with the next comment.
     */
    SSJComment replyComment = null;
    LinearLayout rootLayout;
    EditText editText;
    RelativeLayout editBar, listRootView;
    Button sendBtn;
    private ImageView topShadow;
    private CircleImageView headViewImageBtn;
    SSJHeadViewBar headViewBar;
    private View viewLoading;
    protected ImageLoader imageLoader;
    protected SSJShareView shareView;
    /**
     * Number of header items at the front of commentsCache, subtracted from adapter positions to
     * index comments.
     */
    int headerCount = 0;
    /**
     * Parallel to headNames; index 0 is the default head and sendComment treats it as "use my own
     * avatar".
     */
    private List<Integer> headImageIds = new ArrayList<>();
    private List<String> headNames = new ArrayList<>();
    private ListView listView;
    /**
     * Tracks whether the avatar bar is expanded; the layout listener, back key and head button all
     * branch on it.
     */
    boolean isHeadBarShow = false;
    private boolean isKeyboardWillHide = false;

    /**
     * assign views
     */
    private void assignViews() {
        // rootLayout must be found first, because initHeadViewBar appends to it and the layout
        // listener measures it.
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        shareView = (SSJShareView) findViewById(R.id.shareView);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because it is handed to the adapter as a list item, not
        // attached here.
        viewLoading = inflater.inflate(R.layout.view_listview_loading, null);
        TextView item_loading_more = (TextView) viewLoading.findViewById(R.id.item_loading_more);
        TextEllipsizer.ellipsize(item_loading_more).prepare().build();
        // initEditBar runs before initEditText because the text watcher resizes editBar;
        // initSendBtn needs editText.
        initEditBar();
        initEditText();
        initListView();
        initSendBtn();
        initHeadViewBar();
        initHeadViewButton();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Marks the coming hide before asking the input method service to close the keyboard tied
        // to editText's window.
        isKeyboardWillHide = true;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 清回复标记
     */
    final void clearReplyUser() {
        replyComment = null;
        // Restores the default hint replaced by the "reply to" hint in onCommentSelected.
        editText.setHint("你的评论是他人的精神食粮！");
    }

    /**
     * 隐藏头像选择
     */
    final void hideHeadBar() {
        isHeadBarShow = false;
        // The bar is collapsed to zero height rather than made GONE, so it keeps its place as the
        // last child of rootLayout.
        ViewGroup.LayoutParams params = headViewBar.getLayoutParams();
        params.height = 0;
        headViewBar.setLayoutParams(params);
    }

    /**
     * 初始化数据。
     */
    private void initData() {
        Intent intent = getIntent();
        // A full feed item wins over a bare id; with neither extra feedId stays null and
        // updateFeedId hides the edit bar.
        if (intent.hasExtra(KEY_FEED)) {
            String feedJson = intent.getStringExtra(KEY_FEED);
            feedItem = new Gson().fromJson(feedJson, SSJFeedItem.class);
            feedId = feedItem._id;
        } else if (intent.hasExtra(KEY_FEED_ID)) {
            feedId = getIntent().getStringExtra(KEY_FEED_ID);
        }
        imageLoader = ImageLoader.getInstance();
        // Both lists are created here, before initListView passes commentsCache to the adapter.
        comments = new ArrayList<>();
        commentsCache = new ArrayList<>();
    }

    /**
     * 初始化编辑栏
     */
    private void initEditBar() {
        editBar = (RelativeLayout) findViewById(R.id.edit_bar);
        editBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Estimates the keyboard height as the root's measured height minus the visible
                // frame bottom; for example 1800 − 1000 gives an 800 px margin, and 0 when no
                // keyboard is shown.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int curHeight = rootLayout.getMeasuredHeight();
                int dif = curHeight - r.bottom;
                DisplayUtils.getScreenHeight(SSJCommentActivity.this);
                // A closed keyboard with an empty box abandons a pending reply and resets the
                // hint.
                if (dif == 0 && replyComment != null && editText.getText().toString().length() == 0) {
                    clearReplyUser();
                }
                // Before KitKat the margin is never applied, so the bar stays at the bottom.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    dif = 0;
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editBar.getLayoutParams();
                LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listRootView.getLayoutParams();
                int bottomMargin = params.bottomMargin;
                // 自动匹配键盘高度
                if (isHeadBarShow) {
                    listParams.weight = 1;
                    listParams.height = 0;
                    params.setMargins(0, 0, 0, 0);
                } else {
                    // The list keeps its weighted 0 height; the edit bar's margin takes the
                    // keyboard height from it on each pass.
                    listParams.height = 0;
                    params.setMargins(0, 0, 0, dif);
                }
                // Setting the params asks for another layout, so they are set only when the margin
                // changed; otherwise every layout would start the next one.
                if (params.bottomMargin != bottomMargin) {
                    editBar.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        editText = (EditText) findViewById(R.id.comment_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Grows the bar by one line height per line beyond the first; with 40 px lines and
                // 3 lines it is 80 px plus 50 dp.
                int lineHeight = editText.getLineHeight();
                int lineCount = editText.getLineCount();
                int addHeight = lineHeight * (lineCount - 1);

                ViewGroup.LayoutParams params = editBar.getLayoutParams();
                params.height = addHeight + DisplayUtils.dpToPx(SSJCommentActivity.this, 50);
                editBar.setLayoutParams(params);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box collapses the avatar bar so it and the keyboard never
                // share the screen.
                if (hasFocus) {
                    hideHeadBar();
                }
            }
        });
    }

    /**
     * 初始化头像数据
     */
    private void initHeadData() {
        // Order must match headNames entry for entry, since SSJHeadViewBar and sendComment index
        // both lists by the same position.
        headImageIds.add(R.mipmap.icon_head);
        headImageIds.add(R.mipmap.icon_baiyang);
        headImageIds.add(R.mipmap.icon_tiancheng);
        headImageIds.add(R.mipmap.icon_mojie);
        headImageIds.add(R.mipmap.icon_tianxie);
        headImageIds.add(R.mipmap.icon_chunv);
        headImageIds.add(R.mipmap.icon_shizi);
        headImageIds.add(R.mipmap.icon_shuangyu);
        headImageIds.add(R.mipmap.icon_sheshou);
        headImageIds.add(R.mipmap.icon_jinniu);
        headImageIds.add(R.mipmap.icon_shuangzi);
        headImageIds.add(R.mipmap.icon_shuiping);
        headImageIds.add(R.mipmap.icon_juxie);
        headNames.add("头像");
        headNames.add("白羊座");
        headNames.add("天秤座");
        headNames.add("摩羯座");
        headNames.add("天蝎座");
        headNames.add("处女座");
        headNames.add("狮子座");
        headNames.add("双鱼座");
        headNames.add("射手座");
        headNames.add("金牛座");
        headNames.add("双子座");
        headNames.add("水瓶座");
        headNames.add("巨蟹座");
    }

    /**
     * 初始化头像选择栏
     */
    private void initHeadViewBar() {
        // Built in code with zero height and appended as the last child of rootLayout; showHeadBar
        // later gives it 200 dp.
        headViewBar = new SSJHeadViewBar(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        headViewBar.setBackgroundColor(Color.WHITE);
        headViewBar.setLayoutParams(params);
        headViewBar.setData(headImageIds, headNames);
        rootLayout.addView(headViewBar);
    }

    /**
     * 初始化头像按钮
     */
    private void initHeadViewButton() {
        headViewImageBtn = (CircleImageView) findViewById(R.id.head_image_btn);
        headViewImageBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shows the current user's avatar, falling back to the default head through OPTIONS_T.
        imageLoader.displayImage(
                SSJContext.getsShareInstance().getMe().avatar, headViewImageBtn, OPTIONS_T, null);

        headViewImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHeadBarShow) {
                    hideHeadBar();
                } else {
                    showHeadBar();
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Bound to commentsCache, not comments, so header and footer views appear as rows.
        adapter = new CommentAdapter(this, getLayoutInflater(), commentsCache);
        adapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onActionClicked(CommentAdapter adapter, int section) {
                // Adapter positions include header rows; with 2 headers, section 5 maps to
                // comments[3].
                int index = section - headerCount;
                final SSJComment c = (SSJComment) comments.get(index);
                new ItemActionMenu(SSJCommentActivity.this, new ItemActionMenu.MenuDataSource() {
                    @Override
                    public String[] titles(ItemActionMenu menu) {
                        // The menu offers delete for the user's own comment and report for anyone
                        // else's.
                        return c.isMe() ? new String[]{"删除"} : new String[]{"举报"};
                    }
                    @Override
                    public void onDeleteClicked(ItemActionMenu menu) {
                        PostApi.deleteComment(feedId, safeStr(c.key), new ResponseCallback() {
                            @Override
                            public void onResponseSuccess(JSONObject response) {
                                // The comment is dropped locally only after the server confirms;
                                // on error it stays and a toast is shown.
                                comments.remove(c);
                                updateListView();
                            }

                            @Override
                            public void onResponseError(final int errorCode, JSONObject errorResult) {
                                showToast("操作失败");
                            }

                            @Override
                            public void onResponseFinished() {
                            }
                        });
                    }
                    @Override
                    public void onOtherClicked(ItemActionMenu menu, String title) {
                    }
                    @Override
                    public HashMap<String, Object> reportParams(ItemActionMenu menu) {
                        // Identifies the reported comment by its author uiid and key within this
                        // feed.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("reported_uiid", safeStr(c.uiid));
                        params.put("key", safeStr(c.key));
                        params.put("_id", feedId);
                        return params;
                    }
                    @Override
                    public SSJShareView shareView(ItemActionMenu menu) {
                        return shareView;
                    }
                }).showMenu();
            }

            @Override
            public void onCommentSelected(CommentAdapter adapter, int section) {
                int index = section - headerCount;
                // Guards against taps on the loading footer, whose position lies past the last
                // comment.
                if (index < comments.size()) {
                    final SSJComment c = (SSJComment) comments.get(index);
                    // Users can't reply to themselves; if their own uiid is null, any comment can
                    // be a reply target.
                    if (getMe().uiid == null || !getMe().uiid.equals(c.uiid)) {
                        // Tapping the comment already being replied to does nothing, so text typed
                        // for it is kept.
                        if (replyComment != c) {
                            editText.setText("");
                            editText.setHint("回复 " + c.getDisplayName());
                            LinearLayout.LayoutParams editBarParams =
                                    (LinearLayout.LayoutParams) editBar.getLayoutParams();
                            // 如果键盘是隐藏的就显示键盘
                            if (editBarParams.bottomMargin == 0) {
                                showSoftInputView(editText);
                            }
                            // Setting the target after 2 s keeps it from being lost: a layout pass
                            // before the keyboard opens sees dif 0 and empty text and would clear
                            // it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    replyComment = c;
                                }
                            }, 2000);
                        }
                    }

                }
            }
        });
        listRootView = (RelativeLayout) findViewById(R.id.list_root_view);
        topShadow = (ImageView) findViewById(R.id.top_shadow);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int lastIndex = view.getLastVisiblePosition();
                        // When scrolling stops near the end and more pages exist, the next page
                        // loads; with 10 comments a last visible position of 8 triggers it.
                        if (pageCursor != null && lastIndex >= comments.size() - 2) {
                            request();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // First pass shows the loading footer even though no cursor exists yet, because the first
        // query is about to start.
        updateListView(true);
    }

    /**
     * 初始化发送按钮
     */
    private void initSendBtn() {
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without secondary auth nothing is sent and an analytics event records the push
                // toward login.
                if (SSJContext.getsShareInstance().authCheck(SSJEnum.AuthScene.Secondary)) {
                    // Text made only of spaces and line breaks is not sent, but the box is cleared
                    // in either case.
                    if (!TextUtils.isEmpty(editText.getText().toString()
                            .replace("\r\n", "").replace(" ", "").replace("\n", ""))) {
                        String comment = editText.getText().toString();
                        sendComment(headViewBar.getSelectIndex(), comment);
                    }
                    editText.setText("");
                } else {
                    MobclickAgent.onEvent(getCurrentActivity(), "umeCommtToLogin");
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action reuses the button's checks; returning false leaves
                // the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendBtn.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open avatar bar and leaves the screen only on a second press.
        if (isHeadBarShow) {
            hideHeadBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    /**
     * 请求
     */
    private void request() {
        // Silently ignored while a query is running, so scroll and updateFeedId calls can't stack
        // requests.
        if (!loading) {
            loading = true;
            PostApi.queryComments(feedId, pageCursor, pageSize, new ResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject response) {
                    try {
                        JSONObject json = response.getJSONObject("data");
                        if (json != null) {
                            JSONArray ary = json.getJSONArray("comment_list");
                            // A null cursor means the first page was requested, so earlier
                            // comments are replaced.
                            if (pageCursor == null) {
                                comments.clear();
                            }
                            Gson parser = new Gson();

                            for (int i = 0; i < ary.length(); i++) {
                                // A comment that fails to parse is logged and skipped, and the
                                // rest of the page is still added.
                                try {
                                    SSJComment comment = parser.fromJson(ary.get(i).toString(), SSJComment.class);
                                    if (comment != null) {
                                        comments.add(comment);
                                    }
                                } catch (Exception e) {
                                    AppLogger.error(SSJCommentActivity.this, e.toString());
                                }
                            }
                            // A missing page_cursor means no further page, which stops scroll
                            // paging and hides the loading footer.
                            if (json.has("page_cursor")) {
                                pageCursor = json.getString("page_cursor");
                            } else {
                                pageCursor = null;
                            }
                            commentSum = json.getInt("total_num");
                            updateListView();
                        }
                    } catch (JSONException e) {
                        AppLogger.error(SSJCommentActivity.this, e.toString());
                    }
                }

                @Override
                public void onResponseError(int errorCode, JSONObject errorResult) {
                }

                @Override
                public void onResponseFinished() {
                    loading = false;
                }
            });
        }
    }

    /**
     * 发送评论
     * @param headIdxParam 头像索引
     * @param comment 评论文字
     */
    final void sendComment(final int headIdxParam, String comment) {
        // Builds a local copy of the comment to show right away, without waiting for the server.
        if (SSJContext.getsShareInstance().authCheck(SSJEnum.AuthScene.Unset)) {
            final SSJComment c = new SSJComment();
            // Timestamp in whole seconds, not milliseconds.
            c.insert_datetime = new Date().getTime() / 1000;
            c.feed_id = feedId;
            c.content = comment;
            if (replyComment != null) {
                c.reply_uid = new String(replyComment.uiid);
                c.reply_nickname = new String(replyComment.getDisplayName());
            }
            c.uiid = getMe().uiid;
            c.nickname = getMe().getDisplayName();
            // A chosen head (index above 0) is stored as its drawable resource id in string form;
            // index 0 uses the user's own avatar URL, or "" if none.
            if (headIdxParam > 0) {
                c.avatar = String.valueOf(headImageIds.get(headIdxParam));
            } else {
                c.avatar = getMe().avatar == null ? "" : getMe().avatar;
            }
            PostApi.comment(feedId, headIdxParam, comment,
                    replyComment == null ? null : replyComment.uiid,
                    replyComment == null ? null : replyComment.getDisplayName(),
                    new ResponseCallback() {
                        @Override
                        public void onResponseSuccess(JSONObject response) {
                            try {
                                // The server's key arrives later and is attached to the
                                // already-shown comment, which the delete call needs.
                                c.key = response.getString("data");
                            } catch (Exception e) {
                                AppLogger.error("sendFeedComment", e.toString());
                            }
                        }
                        @Override
                        public void onResponseError(int errorCode, JSONObject errorResult) {
                        }
                        @Override
                        public void onResponseFinished() {
                        }
            });
            // Reply data was already passed to PostApi.comment, so clearing the target right after
            // showing is safe for this send.
            showComment(c);
            clearReplyUser();
        }
    }

    /**
     * 显示评论
     */
    private void showComment(SSJComment comment) {
        // The new comment is appended only when no page is left to load; otherwise it would sit
        // above comments that the next page adds after it.
        if (pageCursor == null) {
            comments.add(comment);
            updateListView();
        }
    }

    /**
     * 显示头像栏
     */
    final void showHeadBar() {
        // The keyboard is hidden first, and the bar's height is set after a short delay.
        isHeadBarShow = true;
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 10 ms later (20 / 2), then moves focus to the bar so the text box loses it.
                ViewGroup.LayoutParams params = headViewBar
                        .getLayoutParams();
                params.height = DisplayUtils.dpToPx(SSJCommentActivity.this, 200);
                headViewBar.setLayoutParams(params);
                headViewBar.requestFocus();
            }
        }, 20 / 2);
    }

    /**
     * 更新列表
     */
    final void updateListView() {
        updateListView(false);
    }

    /**
     * 更新列表
     */
    private void updateListView(boolean isFirstEnter) {
        // Rebuilt from scratch each time, so headers and footer never build up across calls.
        commentsCache.clear();
        ArrayList<View> headerView = getListHeaderView();
        if (headerView != null) {
            commentsCache.addAll(headerView);
            headerCount = headerView.size();
        } else {
            headerCount = 0;
        }
        commentsCache.addAll(comments);
        // Footer appears when more pages remain or on first entry, and never without a feed id.
        if ((pageCursor != null || isFirstEnter) && feedId != null) {
            commentsCache.add(viewLoading);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 列表头部视图。
     *
     * @return The header view, if any.
     */
    protected ArrayList<View> getListHeaderView() {
        // Returns null here, meaning no header rows and a headerCount of 0.
        return null;
    }

    /**
     * 添加头视图
     *
     * @param view The header view to add.
     */
    protected void addHeaderView(View view, ViewGroup.LayoutParams params) {
        // Reusing the same view updates its layout in place instead of inserting a duplicate at
        // the top.
        if (rootLayout.getChildAt(0) == view) {
            rootLayout.updateViewLayout(view, params);
        } else {
            rootLayout.addView(view, 0, params);
        }
    }

    /**
     * Callback for onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before assignViews, which needs imageLoader and the lists, and
        // updateFeedId runs last so editBar exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initData();
        initHeadData();
        initActionBar();
        assignViews();
        updateFeedId(feedId);
    }

    /**
     * Show or hide top shadow.
     *
     * @param isShow Whether shadow should be visible.
     */
    protected void setTopShadowShow(boolean isShow) {
        topShadow.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Update feed id.
     *
     * @param feedId the feed id
     */
    protected void updateFeedId(String feedId) {
        // A null id hides the compose bar; otherwise the bar is shown and a query starts with the
        // current pageCursor.
        this.feedId = feedId;
        if (this.feedId == null) {
            editBar.setVisibility(View.GONE);
        } else {
            editBar.setVisibility(View.VISIBLE);
            request();
        }
    }

    public void updateHeadImage(int imageIdx) {
        // Zero shows the user's own avatar; any other value goes straight to setImageResource, so
        // it must be a drawable resource id.
        if (imageIdx == 0) {
            imageLoader.displayImage(SSJContext.getsShareInstance().getMe().avatar,
                    headViewImageBtn, OPTIONS_T, null);
        } else {
            headViewImageBtn.setImageResource(imageIdx);
        }
    }
}
