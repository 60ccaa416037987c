/*
 * Shows one post in full: an image carousel with a page counter, the text, a list of goods with
 * buy buttons, like and share buttons, the author with follow controls, and a comment count header
 * placed above the inherited comment list. onCreate inflates this header, fills it from whatever
 * feedItem already holds, and then calls request(), which reloads the post by feedId and fills the
 * header again. Every click in the header goes through one shared ActionClass listener, which
 * tells the views apart by identity or by an integer tag. The action bar's right item opens a
 * menu, built once, for sharing, reporting or deleting the post.
 */
package net.tortador.lanatus.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJShareView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.DisplayUtils;
import unnamed.FeedLikeHelper;
import unnamed.ImagePagerAdapter;
import unnamed.ImageSize;
import unnamed.ItemActionMenu;
import unnamed.AppLogger;
import unnamed.PostApi;
import unnamed.ResponseCallback;
import unnamed.SearchGoodsAdapter;
import unnamed.TaobaoSdkManager;
import unnamed.UserFollowHelper;

/**
 * Builds on SSJCommentActivity, whose feedItem, feedId, commentSum, adapter and shareView fields
 * are read and written here without being declared in this class.
 */
public class SSJFeedDetailActivity extends SSJCommentActivity {

    //head view controls
    private LinearLayout mLinearLayout;
    private RelativeLayout mImagesCell;
    private FancyCoverFlow mPageFlow;
    public TextView mPageControl;
    private TextView mContentCell;
    private LinearLayout mGoodsCell;
    private LinearLayout mGoodsList;
    private RelativeLayout mActionCell;
    private Button mLikeBtn;
    private Button mShareBtn;
    private RelativeLayout mUserCell;
    private RoundedImageView mHeadImageView;
    private TextView mNickNameTextView;
    private TextView mDescTextView;
    private SSJDrawableCenterButton mFollowButton;
    private Button mUnfollowButton;
    private RelativeLayout mCommentHeader;
    private TextView mCommentSum;
    //head view controls

    private ActionClass actionClass = new ActionClass();

    //assgin views for head view
    private void assginDetailView() {
        // The header is inflated with no parent, so it is not attached to any view here;
        // getListHeaderView hands it out later.
        mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_feed_detail, null);
        assignViews(mLinearLayout);
    }

    private void assignViews(View parentView) {
        mImagesCell = (RelativeLayout) parentView.findViewById(R.id.images_cell);
        mPageFlow = (FancyCoverFlow) parentView.findViewById(R.id.page_flow);
        // With unselected alpha, scale and saturation at 1 and no rotation, items that are not
        // selected look the same as the selected one, so the cover flow behaves like a flat
        // carousel.
        mPageFlow.setUnselectedAlpha(1.0f);
        mPageFlow.setUnselectedScale(1.0f);
        mPageFlow.setScaleDownGravity(0.5f);
        mPageFlow.setMaxRotation(0);
        mPageFlow.setUnselectedSaturation(1.0f);
        mPageControl = (TextView) parentView.findViewById(R.id.page_control);

        mContentCell = (TextView) parentView.findViewById(R.id.content_cell);

        mGoodsCell = (LinearLayout) parentView.findViewById(R.id.goods_cell);
        mGoodsList = (LinearLayout) parentView.findViewById(R.id.goods_list);

        mActionCell = (RelativeLayout) parentView.findViewById(R.id.action_cell);
        mLikeBtn = (Button) parentView.findViewById(R.id.like_btn);
        mShareBtn = (Button) parentView.findViewById(R.id.share_btn);

        mUserCell = (RelativeLayout) parentView.findViewById(R.id.user_cell);
        mCommentHeader = (RelativeLayout) parentView.findViewById(R.id.comment_header);
        mCommentSum = (TextView) parentView.findViewById(R.id.comment_sum);
        mHeadImageView = (RoundedImageView) parentView.findViewById(R.id.head_image_view);
        mNickNameTextView = (TextView) parentView.findViewById(R.id.nick_name_text_view);
        mDescTextView = (TextView) parentView.findViewById(R.id.desc_text_view);
        mUnfollowButton = (Button) parentView.findViewById(R.id.unfollow_button);
        mFollowButton = (SSJDrawableCenterButton) parentView.findViewById(R.id.follow_button);
    }
    //assgin views for head view

    //share
    final SSJShareView getShareViewWithData() {
        // Builds the share payload from the current feedItem; the image URL and bitmap stay null
        // when the post has no images, and the bitmap is whatever getDiskCache returns for the
        // first image's URL.
        String title = feedItem.title;
        String content = safeStr(feedItem.description);
        String imgUrl = null;
        String targetUrl = safeStr(feedItem.share_html_url);
        Bitmap bitmap = null;
        if (feedItem.getImages().size() > 0) {
            SSJImage ssjImage = feedItem.getImages().get(0);
            imgUrl = ssjImage.image_url;
            bitmap = getDiskCache(imgUrl);
        }
        shareView.setUp(title, content, targetUrl, bitmap, imgUrl);
        return shareView;
    }
    //share

    public static void gotoActivity(Context context, String feedId) {
        // Opens the screen with only an id, so the post has to be loaded by request() before most
        // of the header can be filled.
        Intent intent = new Intent(context, SSJFeedDetailActivity.class);
        intent.putExtra("feed_id", feedId);
        context.startActivity(intent);
    }


    public static void gotoActivity(Context context, SSJFeedItem feedItem) {
        Intent intent = new Intent(context, SSJFeedDetailActivity.class);
        // Opens the screen with the whole post serialized to JSON under "feed", so the header can
        // be filled before any network reply arrives.
        Gson parser = new Gson();
        String json = parser.toJson(feedItem, new TypeToken<SSJFeedItem>() {
        }.getType());
        intent.putExtra("feed", json);
        context.startActivity(intent);
    }

    private void request() {
        // With no id there is nothing to fetch, so the call only logs and returns, and the screen
        // keeps the data it already has.
        if (feedId == null) {
            AppLogger.error(this, "request feed details err, id is null");
            return;
        }
        PostApi.getPostDetails(feedId, new ResponseCallback() {
            @Override
            public void onResponseError(int code, JSONObject responseObj) {
                String message;
                // Error code -10008 gets a message saying the action was done too often; every
                // other code gets a generic network error message.
                if (code == -10008) {
                    message = "操作过于频繁";
                } else {
                    message = "网络错误";
                }
                showToast(message);
            }

            @Override
            public void onResponseSuccess(JSONObject responseObj) {
                try {
                    // The post sits under "data"; it replaces feedItem as a whole, then the header
                    // is rebuilt and the list adapter is told to refresh. A missing "data" key
                    // only logs, and the old content stays on screen.
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    Gson parser = new Gson();
                    SSJFeedItem ssjFeedItem = parser.fromJson(dataObj.toString(), SSJFeedItem.class);
                    feedItem = ssjFeedItem;
                    setupUIData();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    AppLogger.error("get feed details err");
                }
            }

            @Override
            public void onResponseFinished() {

            }
        });
    }

    final void setupUIData() {
        // Does nothing while feedItem is null, which is the case when the screen was opened by id
        // and the reply has not come in yet.
        if (feedItem != null) {
            //set images
            final ArrayList<SSJImage> images = feedItem.getImages();
            if (images != null && images.size() > 0) {

                mImagesCell.setVisibility(View.VISIBLE);

                ImageSize imageSize = feedItem.getImageSize();
                ImageSize cellImageSize = null;
                if (imageSize != null) {
                    // Width example at 3 px per dp on a 1080 px screen: spacing 42 and spacingD2
                    // 36, so imageWidth = 1080 - 42 - 36 = 1002.
                    int edgeMagin = DisplayUtils.dpToPx(this, 14.0f);
                    float spacingDp = 14.0f;//单位dp
                    float spacingDp2 = 12.0f;//单位dp
                    int spacing = DisplayUtils.dpToPx(this, spacingDp);
                    int spacingD2 = DisplayUtils.dpToPx(this, spacingDp2);
                    int imageWidth = DisplayUtils.getScreenWidth(this) - spacing - spacingD2;
                    // The height keeps the post's aspect ratio in integer math: for an 800x600
                    // image, 600 * 1002 / 800 = 751 (751.5 truncated). The result is then capped
                    // at the screen height.
                    int imageHeight = imageSize.getHeight() * imageWidth / imageSize.getWidth();
                    int maxImageHeight = DisplayUtils.getScreenHeight(this);
                    if (imageHeight > maxImageHeight) {
                        imageHeight = maxImageHeight;
                    }
                    ViewGroup.LayoutParams params = mImagesCell.getLayoutParams();
                    params.height = imageHeight;
                    mImagesCell.setLayoutParams(params);

                    int cellImageWidth;
                    // With several images, each cell is imageWidth + spacing (1044 in the
                    // example), so part of the next image can show; a single image gets both
                    // spacings, 1080, the full screen width.
                    if (images.size() > 1) {
                        cellImageWidth = imageWidth + spacing;
                    } else {
                        cellImageWidth = imageWidth + spacing + spacingD2;
                    }
                    // The cell is half an edge margin taller than the image: 751 + 42 / 2 = 772.
                    // If the post has no image size, cellImageSize stays null when it is handed to
                    // the adapter.
                    int cellImageHeight = imageHeight + edgeMagin / 2;
                    cellImageSize = new ImageSize(cellImageWidth, cellImageHeight);
                }

                // A null image URL becomes "" so the adapter never receives a null entry.
                String[] imagesUrl = new String[images.size()];
                int i = 0;
                for (SSJImage image : images) {
                    imagesUrl[i++] = image.image_url == null ? "" : image.image_url;
                }
                final ImagePagerAdapter adapter = new ImagePagerAdapter(this, imagesUrl, cellImageSize);
                mPageFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Adapter positions are taken modulo the image count, so the image pager
                        // gets an index within the images list even though the flow's positions
                        // may run past it.
                        startImagePager(images, position % images.size());
                    }
                });
                mPageFlow.setAdapter(adapter);
                // Selection starts in the middle of the adapter's range rather than at 0.
                mPageFlow.setSelection(adapter.getCount() / 2);
                mPageFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The counter is 1-based: with 3 images, position 7 gives 7 % 3 + 1 = 2,
                        // so "2/3" is shown.
                        mPageControl.setText(position % images.size() + 1 + "/" + images.size());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // With a single image the counter is only made INVISIBLE, so it keeps its space in
                // the layout.
                if (images.size() > 1) {
                    mPageControl.setVisibility(View.VISIBLE);
                    mPageControl.setText("1/" + images.size());
                } else {
                    mPageControl.setVisibility(View.INVISIBLE);
                }
            } else {
                mImagesCell.setVisibility(View.GONE);

            }

            //set content
            if (feedItem.description != null) {
                mContentCell.setVisibility(View.VISIBLE);
                mContentCell.setText(feedItem.description);
            } else {
                mContentCell.setVisibility(View.GONE);
            }
            //set content

            // set goods
            if (feedItem.getGoodses() != null && feedItem.getGoodses().size() > 0) {
                mGoodsCell.setVisibility(View.VISIBLE);
                // Earlier goods views are removed first, because setupUIData runs again when
                // request() returns.
                mGoodsList.removeAllViews();
                int index = 0;
                for (SSJGoods goods : feedItem.getGoodses()) {
                    if (goods != null) {
                        // Each goods row reuses the search list's row layout and view holder, with
                        // the action button relabelled as a buy button.
                        View goodsView = SearchGoodsAdapter.GoodsViewHolder.create(0, getLayoutInflater());
                        SearchGoodsAdapter.GoodsViewHolder holder = (SearchGoodsAdapter.GoodsViewHolder) goodsView.getTag();
                        holder.bind(goods);
                        holder.actionButton.setText("购买");
                        // Both the button and the row's touch area are tagged with the item's
                        // position, which ActionClass uses to look the goods up again.
                        holder.actionButton.setTag(index);
                        holder.actionButton.setOnClickListener(actionClass);
                        holder.touchView.setTag(index);
                        holder.touchView.setOnClickListener(actionClass);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mGoodsList.addView(goodsView, layoutParams);
                    }
                    // The index goes up for null entries too, so each tag still matches the
                    // position in getGoodses() even though no row is added for a null item.
                    index++;
                }
            } else {
                mGoodsCell.setVisibility(View.GONE);
            }
            //set goods

            // set action
            Drawable drawable;
            // Only is_my_like == 1 shows the pressed praise icon; any other value shows the normal
            // one.
            if (feedItem.is_my_like == 1) {
                drawable = getResources().getDrawable(R.mipmap.icon_praise_p);
            } else {
                drawable = getResources().getDrawable(R.mipmap.icon_praise_n);
            }
            mLikeBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mLikeBtn.setText(feedItem.like_count + "");
            mLikeBtn.setOnClickListener(actionClass);
            mShareBtn.setOnClickListener(actionClass);
            // set action

            //setup user
            SSJUser ssjUser = feedItem.feedItemAuthor(this);
            // A null avatar URL is replaced by "" before it is passed to the image loader.
            String avatar = ssjUser.avatar == null ? "" : ssjUser.avatar;
            imageLoader.displayImage(avatar, mHeadImageView, OPTIONS_T);
            mHeadImageView.setOnClickListener(actionClass);
            mNickNameTextView.setOnClickListener(actionClass);
            mNickNameTextView.setText(ssjUser.nickname == null ? "" : ssjUser.nickname);
            String occupationText = AppUtil.nullToEmpty(ssjUser.occupation);
            // The occupation line is hidden when the text is null or empty, so the layout does not
            // keep a blank row.
            if (!occupationText.isEmpty()) {
                mDescTextView.setText(ssjUser.occupation);
                mDescTextView.setVisibility(View.VISIBLE);
            } else {
                mDescTextView.setVisibility(View.GONE);
            }

            mFollowButton.setOnClickListener(actionClass);
            mUnfollowButton.setOnClickListener(actionClass);
            updateFollowBtnStatus();
            //setup user
        }
    }


    private void updateActionBar() {
        mActionBar.setActionbarTitle("帖子详情");
        mActionBar.setRightImageId(R.mipmap.icon_more_actionbar_release_second_page);
    }

    //for follow button
    final void updateFollowBtnStatus() {
        SSJUser ssjUser = feedItem.feedItemAuthor(this);
        // For the viewer's own post both buttons are hidden. Otherwise exactly one is shown:
        // follow when not yet concerned, unfollow when concerned.
        if (ssjUser.isMe()) {
            mFollowButton.setVisibility(View.INVISIBLE);
            mUnfollowButton.setVisibility(View.INVISIBLE);
        } else {
            mFollowButton.setVisibility(ssjUser.isConcerned() ? View.INVISIBLE : View.VISIBLE);
            mUnfollowButton.setVisibility(!ssjUser.isConcerned() ? View.INVISIBLE : View.VISIBLE);
        }

    }

    //for follow button

    @Override
    protected ArrayList<View> getListHeaderView() {
        ArrayList<View> headerItems = null;
        if (mLinearLayout != null) {
            // The comment header is hidden when commentSum is 0; otherwise it shows the count in
            // brackets. Before the header has been inflated this method returns null instead of a
            // list.
            mCommentHeader.setVisibility(commentSum == 0 ? View.GONE : View.VISIBLE);
            mCommentSum.setText("评论 (" + commentSum + ")");
            headerItems = new ArrayList<>();
            headerItems.add(mLinearLayout);
        }
        return headerItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header is inflated before super.onCreate because getListHeaderView returns null
        // while mLinearLayout is unset; setupUIData then runs on whatever feedItem holds at this
        // point, and request() refreshes it afterwards.
        assginDetailView();
        super.onCreate(savedInstanceState);
        updateActionBar();
        setupUIData();
        request();
    }

    class ActionClass implements View.OnClickListener {

        private ActionClass() {
        }

        @Override
        public void onClick(View v) {
            // Share, like, follow and author views are matched by identity. Any other view that
            // reaches this listener is treated as a goods row.
            if (v == mShareBtn) {
                SSJShareView shareView = getShareViewWithData();
                shareView.show();
            } else if (v == mLikeBtn) {
                FeedLikeHelper.toggleLike(feedItem, mLikeBtn);
            } else if (v == mUnfollowButton || v == mFollowButton) {
                final SSJUser user = feedItem.feedItemAuthor(SSJFeedDetailActivity.this);
                // The follow state is flipped locally only when toggleFollow returns true, so the
                // buttons switch at once. The success toast reads isConcerned after that flip, so
                // it reports the new state.
                if (UserFollowHelper.toggleFollow(user, new ResponseCallback() {
                    @Override
                    public void onResponseSuccess(JSONObject responseObj) {
                        showToast(user.isConcerned() ? "关注成功" : "取消关注");
                    }

                    @Override
                    public void onResponseError(int errorCode, JSONObject errorObja) {
                        // undo the local follow state switched before the request
                        user.is_concerned = user.is_concerned == 1 ? 0 : 1;
                        updateFollowBtnStatus();
                    }

                    @Override
                    public void onResponseFinished() {

                    }
                })) {
                    // Flips between 1 and 0. Any other value of is_concerned also becomes 1 here.
                    user.is_concerned = user.is_concerned == 1 ? 0 : 1;
                    updateFollowBtnStatus();
                }

            } else if (v == mHeadImageView || v == mNickNameTextView) {
                SSJUser ssjUser = feedItem.feedItemAuthor(SSJFeedDetailActivity.this);
                startUserActivity(ssjUser);
            } else {
                // goods views carry their index in the goods list as tag
                try {
                    // The cast needs an Integer tag. Views without one, or an index outside the
                    // goods list, end up in the catch, which only logs.
                    int index = (int) v.getTag();
                    SSJGoods goods = feedItem.getGoodses().get(index);
                    TaobaoSdkManager.getInstance().showItemDetail(goods.auction_id, SSJFeedDetailActivity.this);
                } catch (Exception e) {
                    AppLogger.error("SSJFeedDetailActivity", e.toString());
                }
            }
        }
    }

    private ItemActionMenu mFeedMoreAction;

    @Override
    public void onRightItemClick(View view) {
        // Opened with only "feed_id", the post is not there until request() answers.
        if (feedItem == null) {
            return;
        }
        final SSJUser user = feedItem.feedItemAuthor(this);
        // The menu is built on the first tap only; later taps only show it again.
        if (mFeedMoreAction == null) {
            mFeedMoreAction = new ItemActionMenu(this, new ItemActionMenu.MenuDataSource() {
                @Override
                public String[] titles(ItemActionMenu menu) {
                    // The post's author sees share and delete entries; anyone else sees share and
                    // report entries.
                    return user.isMe() ? ItemActionMenu.SHARE_DELETE_TITLES : ItemActionMenu.SHARE_REPORT_TITLES;
                }

                @Override
                public SSJShareView shareView(ItemActionMenu menu) {
                    return getShareViewWithData();
                }

                @Override
                public HashMap<String, Object> reportParams(ItemActionMenu menu) {
                    HashMap<String, Object> params = new HashMap<>();
                    // A report carries the author's uiid and the post id under "_id".
                    params.put("reported_uiid", user.uiid);
                    params.put("_id", feedId);
                    return params;
                }

                @Override
                public void onOtherClicked(ItemActionMenu menu, String value) {
                }

                @Override
                public void onDeleteClicked(ItemActionMenu menu) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(SSJFeedDetailActivity.this);
                    builer.setTitle("提示");
                    builer.setMessage("确认删除吗？");
                    builer.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The post is deleted only after the user confirms in the dialog. On
                            // success, a FEED_CHANGED broadcast carries the feed_id and the DELETE
                            // action so other screens can drop the post, and then this screen
                            // closes. On failure only a toast is shown.
                            PostApi.deletePost(feedId, new ResponseCallback() {
                                @Override
                                public void onResponseSuccess(JSONObject responseObj) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("feed_id", feedId);
                                    bundle.putInt("action", SSJEnum.FeedAction.DELETE);
                                    sendBroadcast(SSJEnum.BroadcastType.FEED_CHANGED, bundle);
                                    finish();
                                }

                                @Override
                                public void onResponseError(int errorCode, JSONObject errorObja) {
                                    showToast("操作失败");
                                }

                                @Override
                                public void onResponseFinished() {

                                }
                            });
                        }
                    });
                    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builer.create().show();
                }
            });
        }
        // Shows the menu, whether it was just built or reused from an earlier tap.
        mFeedMoreAction.showMenu();
    }
}
