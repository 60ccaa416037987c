/*
 * Feeds a list with one full page per single followed by one closing page of hot topics, so n
 * singles yield n + 1 rows and an empty or null list yields none. Each single page is an
 * ItemHolder that composes four sub-holders over the same inflated view: image cover flow,
 * first-listed user with follow control, recommendation text, and up to two comments. getView
 * rebinds them on every call. Click and selection listeners are small inner objects that capture a
 * position or a single and act through the outer context, which must be an Activity and, for some
 * actions, a specific activity subclass. The hot-topic page lazily creates one grid adapter that
 * is kept in a field and reused.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJCommentActivity;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJMainTopicActivity;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.activity.SSJUserActivity;
import net.tortador.lanatus.activity.SSJVideoActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJComment;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJNoScrollGridView;

import org.json.JSONObject;

public class TopicDetailAdapter extends BaseAdapter {

    /**
     * Told when a follow request ends, with the user's follow flag as it then stands locally,
     * after any rollback on error.
     */
    public interface FollowListener {
        public void onFollow(SSJUser user, boolean isFollow);
    }

    Context context;
    FollowListener followListener;

    private LayoutInflater inflater;
    private SSJTopic topic;
    private ArrayList<SSJSingle> singles;
    /**
     * Set on the first bind of the hot-topic page and reused by every later bind of it.
     */
    private HotTopicGridAdapter gridAdapter;
    ArrayList<SSJTopic> topics;
    /**
     * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1.
     */
    private final int itemViewType = 0;
    private final int hotViewType = 1;

    public TopicDetailAdapter(Context context, SSJTopic topic, ArrayList<SSJSingle> singles, ArrayList<SSJTopic> topics) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.topic = topic;
        this.singles = singles;
        this.topics = topics;
    }

    /**
     * gridAdapter exists only once the hot-topic page has been bound, so this must not run before
     * then.
     */
    public void refreshGrid() {
        gridAdapter.notifyDataSetChanged();
    }

    public void setFollowListener(FollowListener listener) {
        this.followListener = listener;
    }

    @Override
    public int getCount() {
        // With no singles the hot-topic page is also omitted, even when topics are present.
        // Otherwise, for example, 3 singles give 4 rows, with row 3 being the hot-topic page.
        if (singles == null || singles.size() == 0) {
            return 0;
        }
        return singles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The last row returns the whole topics list rather than a single, so callers must check
        // the position before casting.
        if (position == getCount() - 1) {
            return topics;
        } else {
            return singles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return hotViewType;
        } else {
            return itemViewType;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep separate recycle pools, so a recycled view handed to getView was inflated
        // for the same type and the holder casts below match.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (getItemViewType(position) == itemViewType) {
            ItemHolder holder;
            if (view == null) {
                // New row: the holder looks up its views once and rides on the view's tag for
                // later reuse.
                view = inflater.inflate(R.layout.item_topic_thumb_page, parent, false);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // The listeners are rebuilt on every bind so they capture this position and not the
            // one the recycled row showed before. The old checked listener is dropped first, so
            // setChecked in bind does not toggle the single the recycled row showed.
            holder.collectBox.setOnCheckedChangeListener(null);
            holder.bind(position);
            holder.collectBox.setOnCheckedChangeListener(new CheckedListener(position));
            holder.shareButton.setOnClickListener(new ShareClickListener());
            holder.buyButton.setOnClickListener(new ActionClickListener(position));
            return view;
        } else {
            HotTopicHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.page_hot_topic, parent, false);
                holder = new HotTopicHolder(view);
                view.setTag(holder);
            } else {
                holder = (HotTopicHolder) view.getTag();
            }

            holder.bind();
            return view;
        }
    }

    /**
     * Holds the row position from bind time. Any change of the box toggles the single's collected
     * state through CollectHelper, then notifyDataSetChanged makes the list rebind its rows from
     * the singles' data.
     */
    class CheckedListener implements CheckBox.OnCheckedChangeListener {
        private int position;

        public CheckedListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            CollectHelper.toggleSingleCollect(null, singles.get(position), context);
            notifyDataSetChanged();
        }
    }

    /**
     * The click casts the context to SSJTopicThumbActivity, so this listener only works on pages
     * hosted by that activity.
     */
    class ShareClickListener implements View.OnClickListener {

        private ShareClickListener() {
        }

        @Override
        public void onClick(View v) {
            ((SSJTopicThumbActivity) context).share();
        }
    }

    class ActionClickListener implements View.OnClickListener {
        private int position;

        public ActionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Type 1 opens an external page for the single's click URL and needs an Activity
            // context; type 2 opens order creation; other types do nothing. Any exception,
            // including a failed cast or a position past the list, is caught and logged, so the
            // click cannot crash the page.
            try {
                SSJSingle single = singles.get(position);
                if (single.type == 1) {
                    TaobaoSdkManager.getInstance().showPage(singles.get(position).item_click_url, (Activity)context);
                } else if (single.type == 2) {
                    SSJCreateOrderActivity.gotoActivity(context, single, SSJEnum.PageType.Page1);
                }
            } catch (Exception e) {
                AppLogger.error("SSJFeedDetailActivity", e.toString());
            }
        }
    }


    /**
     * Subclasses get their views looked up from this constructor through bindViews, which runs
     * before the subclass's own field initializers. A view field given an initializer in a
     * subclass would therefore be reset after lookup.
     */
    abstract class BaseHolder {
        public BaseHolder(View entrance) {
            bindViews(entrance);
        }

        abstract void bindViews(View entrance);
    }

    /**
     * Same lookup-once pattern as BaseHolder but not derived from it. It owns the page's action
     * views and its four sub-holders, all built from one root view.
     */
    class ItemHolder {
        public RelativeLayout bottomLayout;
        public CheckBox collectBox;
        public Button commentButton;
        public ImageView backButton;
        public Button buyButton;
        public ImageView shareButton;
        public PageFlowHolder pageHolder;
        public DarenHolder darenHolder;
        public RecommendHolder recommendHolder;
        public CommentHolder commentHolder;

        public ItemHolder(View entrance) {
            bindViews(entrance);
        }

        private void bindViews(View entrance) {
            bottomLayout = (RelativeLayout) entrance.findViewById(R.id.bottom_layout);

            collectBox = (CheckBox) entrance.findViewById(R.id.collect_button);
            commentButton = (Button) entrance.findViewById(R.id.comment_button);
            backButton = (ImageView) entrance.findViewById(R.id.back_button);
            buyButton = (Button) entrance.findViewById(R.id.buy_button);
            shareButton = (ImageView) entrance.findViewById(R.id.share_button);

            pageHolder = new PageFlowHolder(entrance);
            darenHolder = new DarenHolder(entrance);
            recommendHolder = new RecommendHolder(entrance);
            commentHolder = new CommentHolder(entrance);

            // The back action does not depend on the row, so it is wired once per inflated view
            // rather than on each bind.
            backButton.setOnClickListener(new BackButtonClickListener(this));
        }

        public void bind(int position) {
            SSJSingle single = singles.get(position);

            collectBox.setText(single.item_collected_times + " 收藏");
            collectBox.setChecked(single.isCollected());
            commentButton.setText(single.item_comment_nums + " 评论");
            buyButton.setText(DisplayUtils.formatPrice(single.item_price, 0));

            pageHolder.bind(single);
            // Passes the 1-based page number and the total: row 0 of 5 singles shows 1 and 5.
            darenHolder.bind(single, singles.size(), position + 1);
            recommendHolder.bind(single);
            commentHolder.bind(single);

            // The post id rides on the button's tag, which CommentTagClickListener reads back and
            // casts to String.
            commentButton.setTag(single.post_id);
            commentButton.setOnClickListener(new CommentTagClickListener(this));
        }
    }

    class RecommendHolder extends BaseHolder {
        private TextView recommendText;

        public RecommendHolder(View entrance) {
            super(entrance);
        }

        @Override
        void bindViews(View entrance) {
            recommendText = (TextView) entrance.findViewById(R.id.recommend_text_view);
        }

        public void bind(SSJSingle single) {
            recommendText.setText(single.item_recommendation);
        }
    }

    /**
     * Shows the first user in the single's list with follow and unfollow buttons. currentUser and
     * currentSingle are replaced on each bind and read by the click listeners at click time, so
     * they refer to the single the row shows when clicked.
     */
    class DarenHolder extends BaseHolder {
        SSJUser currentUser;
        private SSJSingle currentSingle;
        public TextView currentNumText;
        public ImageView divider;
        public TextView allNumText;
        public RoundedImageView headImage;
        public TextView nickText;
        public TextView descText;
        public SSJDrawableCenterButton followButton;
        public Button unfollowButton;

        public DarenHolder(View entrance) {
            super(entrance);
        }

        /**
         * Flips the local follow flag between 1 and 0 and swaps the buttons. It runs once on
         * click, before the request answers, so the buttons change at once, and a second time on
         * error to undo it.
         */
        private void toggleFollow(SSJUser user) {
            if (user.isConcerned()) {
                user.is_concerned = 0;
            } else {
                user.is_concerned = 1;
            }
            showFollowState(user.isConcerned());
        }

        /**
         * Only one of the two buttons is visible at a time. Both carry the same toggle listener,
         * so which one shows decides the look but not the action.
         */
        private void showFollowState(boolean isConcerned) {
            if (isConcerned) {
                followButton.setVisibility(View.INVISIBLE);
                unfollowButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        void bindViews(View entrance) {
            currentNumText = (TextView) entrance.findViewById(R.id.current_num_text_view);
            divider = (ImageView) entrance.findViewById(R.id.line);
            allNumText = (TextView) entrance.findViewById(R.id.all_num_text_view);
            headImage = (RoundedImageView) entrance.findViewById(R.id.head_image_view);
            nickText = (TextView) entrance.findViewById(R.id.nick_name_text_view);
            descText = (TextView) entrance.findViewById(R.id.desc_text_view);
            followButton = (SSJDrawableCenterButton) entrance.findViewById(R.id.follow_button);
            followButton.setOnClickListener(new FollowClickListener());
            unfollowButton = (Button) entrance.findViewById(R.id.unfollow_button);
            unfollowButton.setOnClickListener(new FollowClickListener());
            // Wired once per inflated view; the listener reads currentUser at click time, so it
            // follows whatever single the row is bound to.
            headImage.setOnClickListener(new AvatarClickListener(this));
        }

        public void bind(SSJSingle single, int allCount, int currentIndex) {
            currentSingle = single;

            // Only the first listed user is shown.
            if (single.daren_list != null && single.daren_list.size() > 0) {
                // 达人
                SSJUser user = single.daren_list.get(0);
                currentUser = user;

                // A null entry hides the user views and leaves currentUser null, so an avatar
                // click does nothing.
                if (user == null) {
                    nickText.setText("");
                    descText.setText("");
                    nickText.setVisibility(View.INVISIBLE);
                    descText.setVisibility(View.INVISIBLE);
                    headImage.setVisibility(View.INVISIBLE);
                    followButton.setVisibility(View.INVISIBLE);
                } else {

                    nickText.setText(user.nickname == null ? "" : user.nickname);
                    descText.setText(user.getSignature());

                    user.setupHeadImageView(headImage);
                    nickText.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.VISIBLE);
                    headImage.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.VISIBLE);
                    showFollowState(user.isConcerned());
                }
            } else {
                // No user: nothing of the single the recycled row showed before stays.
                currentUser = null;
                nickText.setText("");
                descText.setText("");
                headImage.setVisibility(View.INVISIBLE);
                followButton.setVisibility(View.INVISIBLE);
                unfollowButton.setVisibility(View.INVISIBLE);
            }

            // Both counters are set in every branch, so a recycled row never keeps the old page
            // numbers.
            allNumText.setText("" + allCount);
            currentNumText.setText(currentIndex + "");
        }

        class AvatarClickListener implements View.OnClickListener {
            final DarenHolder holder;

            AvatarClickListener(DarenHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (holder.currentUser != null) {
                    SSJUserActivity.gotoActivity(context, holder.currentUser);
                }
            }
        }

        class FollowClickListener implements View.OnClickListener {

            private FollowClickListener() {
            }

            @Override
            public void onClick(View v) {
                // authCheck(0) gates the action. The request is issued first and the local flip
                // follows, so the buttons change without waiting for the response.
                if (SSJContext.shareInstance(context).authCheck(0)) {
                    if (currentSingle.daren_list.size() > 0) {
                        SSJUser user = currentSingle.daren_list.get(0);
                        UserFollowHelper.toggleFollow(user, new FollowResponseListener(FollowClickListener.this, user));
                        toggleFollow(user);
                    }
                }
            }

            /**
             * Holds the clicked user, so the callbacks act on that user even if the row has since
             * been rebound to another single.
             */
            class FollowResponseListener implements ResponseCallback {
                final FollowClickListener clickListener;
                final SSJUser user;

                FollowResponseListener(FollowClickListener clickListener, SSJUser user) {
                    this.clickListener = clickListener;
                    this.user = user;
                }

                @Override
                public void onResponseError(int errorCode, JSONObject errorResponse) {
                    Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    // 请求失败时恢复原来的关注状态
                    DarenHolder.this.toggleFollow(user);
                }

                @Override
                public void onResponseFinished() {
                    // Runs with the flag as it stands after success or rollback; the listener is
                    // optional.
                    if (followListener != null) {
                        followListener.onFollow(user, user.isConcerned());
                    }
                }

                @Override
                public void onResponseSuccess(JSONObject response) {
                    // The message is picked from the flag already flipped by the click, so a
                    // follow that just succeeded shows the follow text.
                    String text = user.isConcerned() ? "关注成功" : "取消关注";
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Finishes the hosting activity, so the context must be an Activity.
     */
    class BackButtonClickListener implements View.OnClickListener {
        final ItemHolder holder;

        BackButtonClickListener(ItemHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
        }
    }

    class CommentTagClickListener implements View.OnClickListener {
        final ItemHolder holder;

        CommentTagClickListener(ItemHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reads the post id set on the button by ItemHolder.bind; an untagged button does
            // nothing.
            Object tag = v.getTag();
            if (tag != null) {
                String feedID = (String) tag;
                Intent toComment = new Intent(context, SSJCommentActivity.class);
                toComment.putExtra("feed_id", feedID);
                context.startActivity(toComment);
            }
        }
    }

    class PageFlowHolder extends BaseHolder {
        public FancyCoverFlow coverFlow;
        public TextView pageControl;
        private TextView titleText;
        private RelativeLayout coverLayout;

        public PageFlowHolder(View entrance) {
            super(entrance);
        }

        @Override
        void bindViews(View entrance) {
            coverFlow = (FancyCoverFlow) entrance.findViewById(R.id.page_flow);
            pageControl = (TextView) entrance.findViewById(R.id.page_control);
            titleText = (TextView) entrance.findViewById(R.id.title_text_view);
            coverLayout = (RelativeLayout) entrance.findViewById(R.id.layout);
            // Unselected covers keep full colour and size but drop to 20% opacity, and none is
            // rotated, so the neighbours show as faded flat images.
            coverFlow.setUnselectedSaturation(1.0f);
            coverFlow.setUnselectedAlpha(0.2f);
            coverFlow.setUnselectedScale(1.0f);
            coverFlow.setScaleDownGravity(0.5f);
            coverFlow.setMaxRotation(0);

            adjustCoverHeight();
        }

        /**
         * The height is screen width minus 90dp. For example, 1080px at density 3 gives 1080 − 270
         * = 810px. TopicImagePagerAdapter uses the same formula for its square cells, so one image
         * fills the cover area.
         */
        public void adjustCoverHeight() {
            int coverHeight = DisplayUtils.getScreenWidth((Activity) context) - DisplayUtils.dpToPx(context, 90);
            ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
            params.height = coverHeight;
            coverLayout.setLayoutParams(params);
        }

        public void bind(SSJSingle single) {
            // A new adapter is built on each bind, so a recycled row does not show the images of
            // the single it showed before.
            TopicImagePagerAdapter adapter = new TopicImagePagerAdapter(context, single.getSingleImgs());
            coverFlow.setAdapter(adapter);
            // Starting in the middle of the repeated range lets the user swipe both ways. With 3
            // images the adapter reports 300 items, so the selection is 150, and 150 % 3 = 0
            // selects the first image, matching the 1/3 label.
            coverFlow.setSelection(adapter.getCount() / 2);
            coverFlow.setOnItemSelectedListener(new ImageSelectedListener(this, single));
            coverFlow.setOnItemClickListener(new ImageClickListener(this, single));
            // The counter shows only when there is more than one image; with one image the count
            // is 1, and with none it is 0.
            if (adapter.getCount() > 1) {
                pageControl.setVisibility(View.VISIBLE);
                if (single.getSingleImgs() != null) {
                    pageControl.setText("1/" + single.getSingleImgs().length);
                }
            } else {
                pageControl.setVisibility(View.INVISIBLE);
            }

            titleText.setText(single.item_title);
        }
    }

    /**
     * Shows up to two comments in fixed slots, or an empty state with a write button. Both the
     * comment area and the write button open the comment screen for the single.
     */
    class CommentHolder extends BaseHolder {

        public RelativeLayout layout1;
        public RoundedImageView avatar1;
        public TextView nick1;
        public RelativeLayout layout2;
        public RoundedImageView avatar2;
        public TextView nick2;
        private LinearLayout emptyLayout;
        private SSJDrawableCenterButton writeButton;
        public LinearLayout commentLayout;

        public CommentHolder(View entrance) {
            super(entrance);
        }

        @Override
        void bindViews(View entrance) {
            layout1 = (RelativeLayout) entrance.findViewById(R.id.daren_layout_1);
            avatar1 = (RoundedImageView) entrance.findViewById(R.id.daren_head_image_view_1);
            nick1 = (TextView) entrance.findViewById(R.id.daren_head_text_view_1);
            layout2 = (RelativeLayout) entrance.findViewById(R.id.daren_layout_2);
            avatar2 = (RoundedImageView) entrance.findViewById(R.id.daren_head_image_view_2);
            nick2 = (TextView) entrance.findViewById(R.id.daren_head_text_view_2);
            emptyLayout = (LinearLayout) entrance.findViewById(R.id.empty_layout);
            writeButton = (SSJDrawableCenterButton) entrance.findViewById(R.id.write_button);
            commentLayout = (LinearLayout) entrance.findViewById(R.id.comment_layout);
        }

        public void bind(SSJSingle single) {
            commentLayout.setOnClickListener(new CommentClickListener(single));
            writeButton.setOnClickListener(new CommentClickListener(single));
            if (single.item_comment_list != null && single.item_comment_list.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                // With one comment the second slot is INVISIBLE rather than GONE, so the layout
                // keeps its height.
                if (single.item_comment_list.size() == 1) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.INVISIBLE);
                } else {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                }
            } else {
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
            }

            if (single.item_comment_list != null) {
                // Only indices 0 and 1 are drawn: index 0 fills the first slot and index 1 the
                // second.
                for (int i = 0; i < single.item_comment_list.size(); i++) {
                    if (i > 1) {
                        break;
                    }

                    SSJComment comment = single.item_comment_list.get(i);

                    RoundedImageView avatar = avatar1;
                    TextView nick = nick1;
                    RelativeLayout layout = layout1;

                    if (i > 0) {
                        avatar = avatar2;
                        nick = nick2;
                        layout = layout2;
                    }

                    DisplayUtils.displayImage(avatar, comment.avatar, true);

                    // A null or empty nickname falls back to a fixed default name, and the
                    // replied-to name below does the same.
                    String userNick = "青禾坊美食成员";
                    if (comment.nickname != null && !comment.nickname.equals("")) {
                        userNick = comment.nickname;
                    }

                    // 回复
                    if (comment.reply_uid != null && !comment.reply_uid.equals("")) {
                        String replyNick = "青禾坊美食成员";

                        if (comment.reply_nickname != null && !comment.reply_nickname.equals("")) {
                            replyNick = comment.reply_nickname;
                        }

                        String commentContent = "“”";
                        if (comment.content != null && !comment.content.equals("")) {
                            commentContent = "“" + comment.content + "”";
                        }

                        SpannableString tempSpan = new SpannableString(userNick + "回复" + "@" + replyNick + "：" + commentContent);

                        // 设置@ + 昵称的颜色
                        int nickNameTextColor = context.getResources().getColor(R.color.notice_nickname_text_color);
                        // The span starts after userNick and the two-character reply word, and
                        // ends after the '@' plus replyNick. For userNick 'Ann' and replyNick 'Bo'
                        // it runs from 5 to 8 and colours '@Bo'. The offsets hold only while the
                        // joining text keeps that length.
                        tempSpan.setSpan(new ForegroundColorSpan(nickNameTextColor), userNick.length() + 2,
                                userNick.length() + 2 + replyNick.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        nick.setText(tempSpan);

                    } else {
                        // Plain comment: a null content still gets the quote marks.
                        String commentContent = "“" + (comment.content == null ? "" : comment.content) + "”";
                        nick.setText(userNick + "：" + commentContent);
                    }
                }
            }
        }

        class CommentClickListener implements View.OnClickListener {
            private SSJSingle single;

            public CommentClickListener(SSJSingle single) {
                this.single = single;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SSJCommentActivity.class);
                intent.putExtra("feed_id", single.post_id);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Keeps the page counter in step with the selection by folding the virtual position back to
     * the real image index. For example, position 151 with 3 images gives 151 % 3 + 1 = 2, shown
     * as 2/3.
     */
    class ImageSelectedListener implements AdapterView.OnItemSelectedListener {
        final PageFlowHolder holder;
        final SSJSingle single;

        ImageSelectedListener(PageFlowHolder holder, SSJSingle single) {
            this.holder = holder;
            this.single = single;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            this.holder.pageControl.setText(position % single.getSingleImgs().length + 1 + "/" + single.getSingleImgs().length);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Opens the image pager at the real image index, found by taking the virtual position modulo
     * the image count. The context must be an SSJBaseActivity.
     */
    class ImageClickListener implements AdapterView.OnItemClickListener {
        final PageFlowHolder holder;
        final SSJSingle single;

        ImageClickListener(PageFlowHolder holder, SSJSingle single) {
            this.holder = holder;
            this.single = single;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((SSJBaseActivity) context).startImagePager(single.getImages(), position % single.getSingleImgs().length);
        }
    }

    class HotTopicHolder {
        private SSJNoScrollGridView gridView;
        private ImageView backButton;
        private RelativeLayout topBar;

        public HotTopicHolder(View entrance) {
            bindViews(entrance);
        }

        /**
         * bindViews runs only from the constructor, so the status-bar offset is applied once per
         * inflated view. The grid's offset is added to its current Y and would grow if it were
         * applied again.
         */
        private void bindViews(View entrance) {
            gridView = (SSJNoScrollGridView) entrance.findViewById(R.id.grid_view);
            topBar = (RelativeLayout) entrance.findViewById(R.id.top_bar_layout);
            backButton = (ImageView) entrance.findViewById(R.id.back_button);
            backButton.setOnClickListener(new BackClickListener(this));

            topBar.setY(DisplayUtils.getStatusBarHeightCompat());
            gridView.setY(DisplayUtils.getStatusBarHeightCompat() + gridView.getY());
        }

        public void bind() {
            // The grid adapter is created once and shared by every hot-topic page, and it is what
            // refreshGrid redraws.
            if (gridAdapter == null) {
                gridAdapter = new HotTopicGridAdapter(context, topics);
            }
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new TopicItemClickListener(this));
        }
    }

    class BackClickListener implements View.OnClickListener {
        final HotTopicHolder holder;

        BackClickListener(HotTopicHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ((SSJBaseActivity) context).finish();
        }
    }

    class TopicItemClickListener implements AdapterView.OnItemClickListener {
        final HotTopicHolder holder;

        TopicItemClickListener(HotTopicHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position one past the last topic stands for the entry that opens the full topic
            // list. Other positions open the topic as a video page or a thumbnail page, according
            // to its type.
            if (position == topics.size()) {
                Intent intent = new Intent(context, SSJMainTopicActivity.class);
                context.startActivity(intent);
            } else {
                SSJTopic topic = topics.get(position);
                if (topic.topic_type == SSJTopic.TOPIC_TYPE_VIDEO) {
                    // 视频专题
                    SSJVideoActivity.gotoActivity(context, topic);
                } else {
                    SSJTopicThumbActivity.gotoActivity(context, topics.get(position));
                }
            }
        }
    }
}
