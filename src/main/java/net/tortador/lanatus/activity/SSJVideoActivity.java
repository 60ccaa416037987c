/*
 * Shows one video topic by inflating its own layout, then moving the info block and the video cell
 * out of it into the header of the comment list inherited from the base activity, and filling them
 * from an SSJTopic. The topic may arrive whole in the intent or only as an id. onCreate draws
 * whatever it has, then requestData fetches the details and goods list and redraws through
 * setupUIData. The activity is the delegate of SSJVideoView, whose frame size, full-screen and
 * control-visibility reports drive the overlay bar of back, more, like and share buttons. Collect
 * and follow state live on the topic and its first user, and are kept in step with clicks, network
 * replies and broadcasts.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJChooseGoodsView;
import net.tortador.lanatus.view.SSJCustomImageButton;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJShareView;
import net.tortador.lanatus.view.SSJVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.CollectHelper;
import unnamed.HomeApi;
import unnamed.ItemActionMenu;
import unnamed.ResponseCallback;
import unnamed.UserFollowHelper;
import unnamed.DisplayUtils;

/**
 * Acts as click listener for the overlay bar and as the video view delegate; list, sharing,
 * broadcasts and login come from the base activity.
 */
public class SSJVideoActivity extends SSJCommentActivity implements
View.OnClickListener, SSJVideoView.Delegate {

    /**
     * Intent extra keys. onCreate reads a whole topic under "topic" first and falls back to the id
     * only when that extra is absent.
     */
    public static final String KEY_TOPIC = "topic";
    public static final String KEY_TOPIC_ID = "topic_id";

    private View viewLayout = null;

    private RelativeLayout rootView;
    private RelativeLayout videoCell = null;
    SSJVideoView videoView = null;

    /**
     * Zero means no id was found; requestData then stops with a toast instead of calling the
     * server.
     */
    private long topicId = 0;

    /**
     * Null until the intent or a detail reply supplies it. items stays null until a reply carries
     * item_list.
     */
    SSJTopic topic = null;
    ArrayList<SSJSingle> items;

    private ImageView btnBack;
    SSJCustomImageButton btnLike;
    private ImageView btnMore;
    private Button btnShare;

    private SSJChooseGoodsView mChooseGoodsView;
    private LinearLayout mInfoLayout;
    private RelativeLayout mCommentHeader;
    private TextView mCommentSum;
    private RoundedImageView mHeadImageView;
    private TextView mNickNameTextView;
    private TextView mDescTextView;
    private SSJDrawableCenterButton mFollowButton;
    private Button mUnfollowButton;
    private RelativeLayout mUserCell;
    private TextView mContentCell;
    private LinearLayout mGoodsCell;
    private LinearLayout mInfoLayoutRoot;
    private ImageView mTopicTypeView;
    private TextView mTopicTitle;
    private TextView mTopicSubtitle;

    /**
     * Passes the whole topic, so the screen can draw before the network reply; the key literal
     * equals KEY_TOPIC.
     */
    public static void gotoActivity(Context context, SSJTopic topic) {
        Intent intent = new Intent(context, SSJVideoActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Passes only an id, so the screen shows no topic data until requestData succeeds.
     */
    public static void gotoActivity(Context context, long topicId) {
        Intent intent = new Intent(context, SSJVideoActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        context.startActivity(intent);
    }

    /**
     * Called before super.onCreate in onCreate, so the view fields are already assigned while the
     * base setup runs.
     */
    private void assginDetailView() {
        viewLayout = this.getLayoutInflater().inflate(R.layout.activity_video, null);
        assignViews(viewLayout);
    }

    /**
     * Looks up the views and wires click listeners. Each cast must match the type in the layout,
     * or it throws ClassCastException.
     */
    private void assignViews(View view) {
        mChooseGoodsView = (SSJChooseGoodsView) view
                .findViewById(R.id.choose_goods_view);
        // The detail and buy callbacks both go to a ChooseDetailClickListener, which opens the
        // item.
        mChooseGoodsView
                .setOnDetailViewClickListener(new ChooseDetailClickListener());
        mChooseGoodsView
                .setOnBuyButtonClickListener(new ChooseDetailClickListener());
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        videoCell = (RelativeLayout) view.findViewById(R.id.video_cell);
        videoView = (SSJVideoView) view.findViewById(R.id.video_frame);
        likeAciontBar = (RelativeLayout) view.findViewById(R.id.likeActionBar);

        btnLike = (SSJCustomImageButton) view.findViewById(R.id.likeBtn);
        btnShare = (Button) view.findViewById(R.id.shareBtn);
        btnBack = (ImageView) view.findViewById(R.id.backBtn);
        btnMore = (ImageView) view.findViewById(R.id.moreBtn);
        btnLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        mInfoLayoutRoot = (LinearLayout) view
                .findViewById(R.id.info_layout_root);
        mInfoLayout = (LinearLayout) view.findViewById(R.id.info_layout);

        mTopicTypeView = (ImageView) view.findViewById(R.id.topic_type_view);
        mTopicTitle = (TextView) view.findViewById(R.id.topic_title);
        mTopicSubtitle = (TextView) view.findViewById(R.id.topic_subtitle);

        mUserCell = (RelativeLayout) view.findViewById(R.id.user_cell);
        mContentCell = (TextView) view.findViewById(R.id.content_cell);
        mGoodsCell = (LinearLayout) view.findViewById(R.id.goods_cell);

        mCommentHeader = (RelativeLayout) view
                .findViewById(R.id.comment_header);
        mCommentSum = (TextView) view.findViewById(R.id.comment_sum);
        mHeadImageView = (RoundedImageView) view
                .findViewById(R.id.head_image_view);
        mNickNameTextView = (TextView) view
                .findViewById(R.id.nick_name_text_view);
        mDescTextView = (TextView) view.findViewById(R.id.desc_text_view);
        mFollowButton = (SSJDrawableCenterButton) view
                .findViewById(R.id.follow_button);
        mUnfollowButton = (Button) view.findViewById(R.id.unfollow_button);

        // 信息区域从布局中移出，作为列表的头部使用
        mInfoLayoutRoot.removeView(mInfoLayout);
        // A header view inside a list needs AbsListView layout params. These give full width and a
        // height that wraps the content.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mInfoLayout.setLayoutParams(lp);

    }

    /**
     * Refreshes the inherited shareView with the topic's title, description, link and cached
     * image. With no topic it returns the view unchanged. The bitmap is read from the disk cache
     * only when the topic has an image URL; otherwise it stays null.
     */
    final SSJShareView getShareViewWithData() {
        if (topic != null) {
            String strTitle = this.topic.topic_title;
            String strDesc = safeStr(this.topic.topic_desc);
            String strURL = safeStr(this.topic.share_html_url);
            String strImgUrl = this.topic.getTopicImgUrl();
            Bitmap bmp = null;
            if (strImgUrl != null) {
                bmp = getDiskCache(strImgUrl);
            }

            shareView.setUp(strTitle, strDesc, strURL, bmp, strImgUrl);
        }
        return shareView;
    }

    /**
     * Detaches the video cell from the layout so onFrameUpdate can add it to the list header at
     * the size the video view reports.
     */
    private void initVideoCell() {
        rootView.removeView(videoCell);
        videoView.setDelegate(this);
        videoView.adjustForOrientation();
    }

    /**
     * Fetches topic details by id. The reply replaces the topic and, when present, the goods list,
     * then redraws the screen.
     */
    private void requestData() {
        if (topicId == 0) {
            showToast("获取主题信息失败");
            return;
        }

        HomeApi.getTopicDetails(topicId, new ResponseCallback() {
            @Override
            public void onResponseError(int errorCode, JSONObject jsonObject) {
                showToast("网络错误");
            }

            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                try {
                    // A missing key or a parse error jumps to the catch, which logs it and shows a
                    // failure toast. Fields assigned before the throw keep their new values.
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    Gson parser = new Gson();

                    JSONObject topicData = jsonData
                            .getJSONObject("topic");
                    // The topic field is replaced before "item_list" is read; a missing array
                    // leaves the goods as they were and the topic is still shown.
                    topic = parser.fromJson(
                            topicData.toString(),
                            SSJTopic.class);

                    JSONArray arrayGoods = jsonData
                            .optJSONArray("item_list");

                    if (arrayGoods != null) {
                        Gson parserGoods = new Gson();
                        // TypeToken keeps the ArrayList element type, which Gson would otherwise
                        // lose to erasure.
                        items = parserGoods.fromJson(arrayGoods.toString(),
                                new TypeToken<ArrayList<SSJSingle>>() {
                                }.getType());
                    }

                    setupUIData();

                } catch (Exception exp) {
                    AppLogger.error(SSJVideoActivity.this, exp.toString());
                    showToast("获取主题信息失败");
                }
            }

        });
    }

    /**
     * Fills the header views from the topic and hands over the goods. With a null topic, only the
     * goods step runs. It runs once from onCreate with intent data and again after each successful
     * detail reply.
     */
    final void setupUIData() {
        if (topic != null) {
            // Playback is triggered only when the topic has a snapshot image URL.
            if (topic.getVedioImgUrl() != null) {
                String sceenShot = topic.getVedioImgUrl();
                videoView.setSnapshotImageUrl(sceenShot);
                videoView.triggerPlay();
            }
            // is_my_collection 0 means not collected; any other value marks the like button
            // selected.
            if (topic.is_my_collection == 0) {
                btnLike.setSelected(false, false);
            } else {
                btnLike.setSelected(true, false);
            }

            imageLoader.displayImage(
                    AppUtil.nullToEmpty(topic.topic_type_icon),
                    mTopicTypeView, OPTIONS_T);
            mTopicTitle.setText(AppUtil.nullToEmpty(topic.topic_title));
            mTopicSubtitle.setText(AppUtil
                    .nullToEmpty(topic.topic_sub_title));
            // A null or empty subtitle hides its view, so it takes no space.
            if (AppUtil.nullToEmpty(topic.topic_sub_title).isEmpty()) {
                mTopicSubtitle.setVisibility(View.GONE);
            } else {
                mTopicSubtitle.setVisibility(View.VISIBLE);
            }

            // Only the first user of daren_list is shown. A null or empty list hides the user
            // cell.
            if (topic.daren_list != null && topic.daren_list.size() > 0) {
                mUserCell.setVisibility(View.VISIBLE);

                SSJUser user = topic.daren_list.get(0);

                imageLoader.displayImage(
                        AppUtil.nullToEmpty(user.avatar),
                        mHeadImageView, OPTIONS_T);
                // The shared actionClass tells the clicked views apart by identity.
                mHeadImageView.setOnClickListener(actionClass);
                mNickNameTextView.setOnClickListener(actionClass);

                mNickNameTextView.setText(AppUtil
                        .nullToEmpty(user.nickname));
                if (!AppUtil.nullToEmpty(user.occupation).isEmpty()) {
                    mDescTextView.setText(user.occupation);
                    mDescTextView.setVisibility(View.VISIBLE);
                } else {
                    mDescTextView.setVisibility(View.GONE);
                }

                mFollowButton.setOnClickListener(actionClass);
                mUnfollowButton.setOnClickListener(actionClass);

                updateFollowBtnStatus();
            } else {
                mUserCell.setVisibility(View.GONE);
            }

            // The description is HTML. Markup is stripped and every newline removed, so "a<br>b"
            // becomes "a\nb" and then "ab".
            if (!AppUtil.nullToEmpty(topic.topic_desc).isEmpty()) {
                mContentCell.setVisibility(View.VISIBLE);

                String content = Html.fromHtml(topic.topic_desc).toString();
                mContentCell.setText(content.replace("\n", ""));
            } else {
                mContentCell.setVisibility(View.GONE);
            }

            updateComments();
        }

        // Goods are handed to the goods view on every call where items is non-null.
        if (items != null) {
            mChooseGoodsView.addGoods(items);
        }
    }

    /**
     * One listener instance serves the follow, unfollow, avatar and nickname clicks.
     */
    private ActionClass actionClass = new ActionClass();

    class ActionClass implements View.OnClickListener {

        private ActionClass() {
        }

        @Override
        public void onClick(View v) {

            if (v == mUnfollowButton || v == mFollowButton) {
                if (topic.daren_list != null && topic.daren_list.size() > 0) {
                    final SSJUser user = topic.daren_list.get(0);
                    // When toggleFollow returns true, the state flips at once and the buttons
                    // update before any reply arrives; an error reply flips it back. Example:
                    // is_concerned 1 becomes 0 on click, and returns to 1 if the request fails.
                    if (UserFollowHelper.toggleFollow(user, new ResponseCallback() {

                        @Override
                        public void onResponseError(int errorCode, JSONObject jsonObject) {
                            user.is_concerned = user.is_concerned == 1 ? 0 : 1;
                            updateFollowBtnStatus();
                        }

                        @Override
                        public void onResponseFinished() {

                        }

                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            // The toast reads the already flipped state, so after a follow it
                            // reports success of following.
                            showToast(user.isConcerned() ? "关注成功" : "取消关注");
                        }
                    })) {
                        user.is_concerned = user.is_concerned == 1 ? 0 : 1;
                        updateFollowBtnStatus();
                    }
                }
            } else if (v == mHeadImageView || v == mNickNameTextView) {
                // Avatar and nickname both open the first user's screen.
                if (topic.daren_list != null && topic.daren_list.size() > 0) {
                    SSJUser user = topic.daren_list.get(0);
                    startUserActivity(user);
                }
            }
        }

    }

    /**
     * Builds the overflow menu: share plus a collect entry whose label follows the topic state.
     */
    private void showMoreAction() {
        ItemActionMenu itemActionMenu = new ItemActionMenu(this, new ItemActionMenu.MenuDataSource() {
            private static final String STR_COLLECTION = "收藏";
            private static final String STR_UNCOLLECTION = "取消收藏";

            @Override
            public HashMap<String, Object> reportParams(ItemActionMenu itemActionMenu) {
                return null;
            }

            @Override
            public void onOtherClicked(ItemActionMenu itemActionMenu, String label) {
                // Both collect labels route to btnLike, so the menu and the button share one
                // collect path, including the landscape handling in onClick.
                if (label.equals(STR_COLLECTION) || label.equals(STR_UNCOLLECTION)) {
                    btnLike.performClick();
                }
            }

            @Override
            public String[] titles(ItemActionMenu itemActionMenu) {
                // The menu label follows the current collect state: 0 offers collect, any other
                // value offers uncollect. Before the topic is known it offers collect.
                if (topic == null || topic.is_my_collection == 0) {
                    return new String[]{"分享", STR_COLLECTION};
                } else {
                    return new String[]{"分享", STR_UNCOLLECTION};

                }
            }

            @Override
            public void onDeleteClicked(ItemActionMenu itemActionMenu) {
            }

            @Override
            public SSJShareView shareView(ItemActionMenu itemActionMenu) {
                return getShareViewWithData();
            }
        });
        itemActionMenu.showMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the base teardown, on every destroy.
        videoView.releasePlayer();
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    /**
     * Supplies the info block as the single list header, or null while mInfoLayout is unassigned.
     * The comment header hides when commentSum is 0; with 3 it shows and its label ends in "(3)".
     */
    @Override
    protected ArrayList<View> getListHeaderView() {

        ArrayList<View> list = null;
        if (mInfoLayout != null) {
            mCommentHeader
                    .setVisibility(commentSum == 0 ? View.GONE : View.VISIBLE);
            mCommentSum.setText("评论 (" + commentSum + ")");
            list = new ArrayList<View>();
            list.add(mInfoLayout);
        }
        return list;
    }

    @Override
    public String getVideoUrl(SSJVideoView videoView) {
        // Returns an empty string instead of null when the topic has no video URL.
        String vedioUrl = this.topic.getVedioUrl();
        return vedioUrl == null ? "" : vedioUrl;
    }

    /**
     * Re-adds the video cell as a list header sized to the width and height the video view
     * reports. Any failure is only logged.
     */
    @Override
    public void onFrameUpdate(SSJVideoView videoView, ViewGroup.LayoutParams lp) {
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    lp.width, lp.height);
            addHeaderView(videoCell, layoutParams);

        } catch (Exception e) {
            AppLogger.error(e.toString());
        }
    }

    @Override
    public void onFullScreenChanged(SSJVideoView view) {
        // Landscape shows like and share in the bar, hides more, and puts the bar at the top edge.
        // Portrait keeps only more and offsets the bar by the status bar height so it sits below
        // it.
        int topMargin = DisplayUtils.getStatusBarHeightCompat();

        if (isLandscape()) {
            btnMore.setVisibility(View.GONE);
            btnShare.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.VISIBLE);
            topMargin = 0;
        } else {
            btnMore.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) likeAciontBar
                .getLayoutParams();
        lp.topMargin = topMargin;
        likeAciontBar.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isLandscape()) {
            AppLogger.debug("SSJVideoActivity", "landscape");
        } else if (isPortrait()) {
            AppLogger.debug("SSJVideoActivity", "portrait");
        }

        // onFullScreenToggle runs 100 ms later through a new Handler on this thread's looper, not
        // inside this callback.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                videoView.onFullScreenToggle();
            }
        }, 100);
    }

    /**
     * The overlay bar holding back, more, like and share. Its top margin follows orientation and
     * its alpha follows control visibility.
     */
    RelativeLayout likeAciontBar;

    @Override
    public void onClick(View v) {
        if (v == btnLike) {
            // Collecting needs a topic; clicks before one is known do nothing.
            if (topic != null) {
                // A user who is not real-authenticated and is in landscape is first sent back to
                // portrait with playback paused. The collect toggle then runs 300 ms later.
                if (!getMe().isAuthReal() && isLandscape()) {
                    videoView.pausePlayback();
                    requestPortraitThenAuto();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CollectHelper.toggleTopicCollect(btnLike, topic,
                                    SSJVideoActivity.this);
                        }
                    }, 300);
                } else {
                    CollectHelper.toggleTopicCollect(btnLike, topic, this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);
                }
            }

        } else if (v == btnShare) {
            getShareViewWithData().show();
        } else if (v == btnBack) {
            // In landscape, back returns to portrait instead of closing the screen.
            if (isLandscape()) {
                requestPortraitThenAuto();
            } else {
                finish();
            }
        } else if (v == btnMore) {
            showMoreAction();
        }
    }

    @Override
    public void onActionBarVisibleChanged(SSJVideoView videoView, boolean visible) {
        // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
        final AlphaAnimation apAni = new AlphaAnimation(visible ? 0.0f : 1.0f, !visible ? 0.0f : 1.0f);
        apAni.setDuration(300);
        apAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Sets the view's own alpha to the end value because the animation does not hold
                // its last frame. The bar therefore keeps that state once the animation finishes.
                likeAciontBar.setAlpha(visible ? 1.0f : 0.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        likeAciontBar.startAnimation(apAni);
    }

    @Override
    protected void onReceiveBroadcast(int flag, Bundle bundle) {
        super.onReceiveBroadcast(flag, bundle);
        // Another screen changed a collect state; it is applied only when the type is a topic and
        // the id matches this topic, once the topic is known.
        if (flag == SSJEnum.BroadcastType.Flag2) {
            int type = bundle.getInt("type", 0);
            long id = bundle.getLong("id", 0);

            if (type == SSJEnum.CollectType.Topic && topic != null
                    && id == topic.topic_id) {
                // liked true stores 1 and false stores 0, and the like button is set to match.
                boolean liked = bundle.getBoolean("liked");
                topic.is_my_collection = liked ? 1 : 0;
                if (topic.is_my_collection == 0) {
                    btnLike.setSelected(false, false);
                } else {
                    btnLike.setSelected(true, false);
                }
            }
        } else if (flag == SSJEnum.BroadcastType.Flag1) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. Views exist before the base onCreate, the video cell is detached before
        // any data arrives, and data is drawn from the intent first and then refreshed from the
        // server.
        assginDetailView();
        super.onCreate(savedInstanceState);

        super.setTopShadowShow(true);

        updateActionBar();
        initVideoCell();

        registerBroadcast(SSJEnum.BroadcastType.Flag2 | SSJEnum.BroadcastType.Flag1);

        Intent intent = getIntent();
        // A topic extra wins over an id extra. A null topic leaves topicId at 0, so requestData
        // shows a failure toast.
        if (intent.hasExtra("topic")) {
            topic = (SSJTopic) intent.getSerializableExtra("topic");
            if (topic != null) {
                this.topicId = topic.topic_id;
            }
        } else if (intent.hasExtra(KEY_TOPIC_ID)) {
            topicId = intent.getLongExtra(KEY_TOPIC_ID, 0);
        }

        setupUIData();

        requestData();
    }

    /**
     * Hides the base action bar; this screen's controls live in likeAciontBar.
     */
    private void updateActionBar() {
        mActionBar.setActionbarTitle("");
        mActionBar.setVisibility(View.GONE);
    }

    /**
     * Passes to the base comment feed the post_id of the first goods item that has a non-empty
     * one. Later items are ignored, and nothing happens when no item has one.
     */
    private void updateComments() {
        if (items != null) {
            for (SSJSingle item : items) {
                if (item.post_id != null && !item.post_id.isEmpty()) {
                    super.updateFeedId(item.post_id);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        videoView.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 更新关注按钮的显示状态
     */
    final void updateFollowBtnStatus() {
        // Does nothing without a first user. When user.isMe() holds, both buttons are hidden;
        // otherwise exactly one shows: follow when not concerned, unfollow when concerned.
        // INVISIBLE keeps their space, so the cell does not shift.
        if (topic.daren_list != null && topic.daren_list.size() > 0) {
            SSJUser user = topic.daren_list.get(0);
            if (user.isMe()) {

                mFollowButton.setVisibility(View.INVISIBLE);
                mUnfollowButton.setVisibility(View.INVISIBLE);
            } else {
                mFollowButton.setVisibility(user.isConcerned() ? View.INVISIBLE
                        : View.VISIBLE);
                mUnfollowButton.setVisibility(user.isConcerned() ? View.VISIBLE
                        : View.INVISIBLE);
            }

        }
    }

    @Override
    public void startLoginActivity() {
        // Wraps the base login start in a timed chain. After 300 ms the video shows a black
        // background, 1 ms later the base login starts, and 1200 ms after that the background
        // turns dim.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.showBlackBackground();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SSJVideoActivity.super.startLoginActivity();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showDimBackground();
                            }
                        }, 1200);
                    }
                }, 1);
            }
        }, 300);
    }

    /**
     * Serves both the buy button and the detail view of the goods picker; either one opens the
     * chosen item.
     */
    class ChooseDetailClickListener implements
            SSJChooseGoodsView.BuyButtonClickListener,
            SSJChooseGoodsView.DetailViewClickListener {

        private ChooseDetailClickListener() {
        }

        @Override
        public void onClick(View v, SSJSingle item) {
            CollectHelper.openSingle(item,
                    SSJVideoActivity.this);
        }
    }
}
