/*
 * Renders a mixed list in which SSJFeedItem entries become feed cards and entries that are already
 * View objects are returned as they are. A card shows either the author header or a compact time,
 * depending on feedMode, along with an image wall, a description, a topic, like, comment and
 * related-product counts, and an optional underlined event link. Clicks are handled in two places.
 * FeedViewHolder handles follow, like, author and event taps using the item it was last bound to.
 * The adapter handles description, comment, related-count and image taps by reading the position
 * stored in the view's tag and opening SSJFeedDetailActivity with the item serialized as JSON.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJFeedDetailActivity;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJDrawableCenterButton;
import net.tortador.lanatus.view.SSJFeedImageWall;

public class FeedItemAdapter extends ArrayAdapter<Object>
        implements View.OnClickListener, SSJFeedImageWall.OnImgItemClickListener {

    /**
     * SSJFeedItemUser is used on a user's own page, where getView hides the author header and
     * shows only the post time.
     */
    public enum FeedMode  {
        SSJFeedItemAll,
        SSJFeedItemUser    // 用户主页的feed
    }

    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Public and read on every getView call, so a change shows on the next redraw.
     */
    public FeedMode feedMode = FeedMode.SSJFeedItemAll;

    /**
     * Recycled along with its card; context and item are rebound on each getView, so its click
     * handler always acts on the item currently shown.
     */
    static class FeedViewHolder implements View.OnClickListener {
        private RelativeLayout top;
        private CircleImageView userAvatar;
        private ImageView postManualIcon;
        private TextView userTitle;
        private TextView time;
        private TextView uTime; // 用户页面的动态的时间
        private View topDivide;
        private SSJDrawableCenterButton follow;
        private Button unfollow;
        private TextView title;
        private TextView desc;
        private TextView category;
        private SSJFeedImageWall images;
        private LinearLayout relateLayout;
        private Button like;
        private Button comment;
        private Button relateCount;

        // 场景信息
        private LinearLayout topicLayout;
        private TextView relateTopicTitle;

        public Context context;
        public SSJFeedItem item;

        /**
         * Hides both buttons on the current user's own posts; otherwise exactly one shows,
         * unfollow when already following. A null uuid falls to the second branch.
         */
        private void updateFollowBtnStatus(String iuuid, boolean isConcerned) {
            if (iuuid != null && iuuid.equals(SSJContext.getsShareInstance().getMe().uiid)) {
                follow.setVisibility(View.INVISIBLE);
                unfollow.setVisibility(View.INVISIBLE);
            } else {
                follow.setVisibility(isConcerned ? View.INVISIBLE : View.VISIBLE);
                unfollow.setVisibility(isConcerned ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public void assignViews(View v) {
            top = (RelativeLayout) v.findViewById(R.id.top);
            userAvatar = (CircleImageView) v.findViewById(R.id.user_avatar);
            postManualIcon = (ImageView) v.findViewById(R.id.post_manual_icon);
            userTitle = (TextView) v.findViewById(R.id.user_title);
            time = (TextView) v.findViewById(R.id.time);
            uTime = (TextView) v.findViewById(R.id.u_time);

            topDivide = v.findViewById(R.id.top_divide);
            follow = (SSJDrawableCenterButton) v.findViewById(R.id.follow);
            unfollow = (Button) v.findViewById(R.id.unfollow);
            title = (TextView) v.findViewById(R.id.title);
            desc = (TextView) v.findViewById(R.id.desc);
            category = (TextView) v.findViewById(R.id.category);
            images = (SSJFeedImageWall) v.findViewById(R.id.images);

            // relate layout
            relateLayout = (LinearLayout) v.findViewById(R.id.relate_layout);
            like = (Button) v.findViewById(R.id.like);
            comment = (Button) v.findViewById(R.id.comment);
            relateCount = (Button) v.findViewById(R.id.relate_count);

            topicLayout = (LinearLayout) v.findViewById(R.id.topic_layout);
            relateTopicTitle = (TextView) v.findViewById(R.id.relate_topic_title);

            // Only these six views use the holder as their listener; desc, comment, relate count
            // and images are given the adapter in getView.
            unfollow.setOnClickListener(this);
            follow.setOnClickListener(this);
            like.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
            userTitle.setOnClickListener(this);
            relateTopicTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == follow || v == unfollow) {
                boolean isSucceed = UserFollowHelper.toggleFollow(
                        this.item.feedItemAuthor(context), null);
                // The buttons and the cached flag change only after toggleFollow reports success.
                // Example: follow VISIBLE and unfollow INVISIBLE swap to the reverse, and
                // is_concerned goes from 0 to 1.
                if (isSucceed) {
                    // swap the visibility of the follow and unfollow buttons
                    int followVisibility = follow.getVisibility();
                    int unfollowVisibility = unfollow.getVisibility();
                    unfollow.setVisibility(followVisibility);
                    follow.setVisibility(unfollowVisibility);
                    this.item.is_concerned = (this.item.is_concerned == 1 ? 0 : 1);
                    // Copies the new flag onto the object returned by feedItemAuthor so it stays
                    // in step with the item.
                    this.item.feedItemAuthor(context).is_concerned = this.item.is_concerned;
                }
            } else if (v == like) {
                FeedLikeHelper.toggleLike(this.item, this.like);
            } else if (v == userAvatar || v == userTitle) {
                ((SSJBaseActivity)context).startUserActivity(this.item.feedItemAuthor(context));
            } else if (v == relateTopicTitle) {
                // Builds a topic carrying only the type and id the post was added to, and hands
                // that to openTopic.
                SSJTopic t = new SSJTopic();
                t.topic_type = this.item.add_to_topic_type;
                t.topic_id = this.item.add_to_topic_id;
                CollectHelper.openTopic(t, context);
            }
        }
    }

    public FeedItemAdapter(Activity context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.context = context;
        // The inflater comes from the activity, which is why the constructor takes an Activity
        // rather than any Context.
        inflater = context.getLayoutInflater();
    }

    private void openFeedDetail(SSJFeedItem feedItem) {
        // The token yields the SSJFeedItem type, so Gson serializes with that declared type; the
        // detail screen receives the JSON in the "feed" extra.
        Type type = new FeedItemTypeToken(this).getType();

        String feedStr = new Gson().toJson(feedItem, type);
        Intent intent = new Intent(context, SSJFeedDetailActivity.class);
        intent.putExtra("feed", feedStr);
        context.startActivity(intent);
    }

    @Override
    public void onImgItemClick(SSJFeedImageWall iv, int imgIndex) {
        try {
            // The wall's tag holds its row position, set in getView. An entry that is not an
            // SSJFeedItem makes the cast throw, and the tap is silently dropped.
            int position = (int) iv.getTag();
            SSJFeedItem feedItem = (SSJFeedItem) getItem(position);
            if (feedItem.getClass() == SSJFeedItem.class) {
                openFeedDetail(feedItem);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable drawable = null;
        Object object = getItem(position);
        // Exact class match, so a subclass of SSJFeedItem does not take this branch.
        if (object.getClass() == SSJFeedItem.class) {
            SSJFeedItem feedItem = (SSJFeedItem) object;
            // A recycled view with no tag, such as a View entry returned earlier, is not reused; a
            // new card is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_feed, null);
            }
            FeedViewHolder holder = (FeedViewHolder) convertView.getTag();
            // The listeners that go to the adapter are attached only once, when the holder is
            // created.
            if (holder == null) {
                holder = new FeedViewHolder();
                holder.assignViews(convertView);
                holder.desc.setOnClickListener(this);
                holder.images.setOnImgItemClickListener(this);
                convertView.setTag(holder);
                holder.relateCount.setOnClickListener(this);
                holder.comment.setOnClickListener(this);
            }

            // Positions are refreshed on every bind because recycled views move between rows, and
            // the adapter's click handlers read them back.
            holder.relateCount.setTag(position);
            holder.comment.setTag(position);
            holder.images.setTag(position);
            holder.desc.setTag(position);
            holder.userAvatar.setTag(position);
            holder.context = context;
            holder.item = feedItem;

            if (feedMode == FeedMode.SSJFeedItemUser) {
                holder.topDivide.setVisibility(View.GONE);
                holder.top.setVisibility(View.GONE);
                holder.uTime.setVisibility(View.VISIBLE);
                holder.uTime.setText(DateFormatter.formatTime(feedItem.update_datetime));
            } else {
                holder.topDivide.setVisibility(View.VISIBLE);
                holder.top.setVisibility(View.VISIBLE);
                holder.uTime.setVisibility(View.GONE);
                DisplayUtils.displayImage(holder.userAvatar, feedItem.avatar, true);
                holder.userTitle.setText(feedItem.nickname);
                holder.time.setText(DateFormatter.formatTime(feedItem.update_datetime));
            }
            List<SSJImage> imageList = feedItem.getImages();
            // The wall shows only for one or more images, and its config is set before the images
            // are.
            holder.images.setVisibility((imageList != null && imageList.size() >= 1) ? View.VISIBLE : View.GONE);
            if (holder.images.getVisibility() == View.VISIBLE) {
                SSJFeedImageWall.WallConfig config = new SSJFeedImageWall.WallConfig();
                config.sizeInfo = feedItem.getExtraInfo();
                holder.images.setConfig(config);
                holder.images.setImages(imageList);
            }
            // The icon loads with no display options and no listener.
            holder.postManualIcon.setVisibility(feedItem.post_manual_icon != null ? View.VISIBLE : View.GONE);
            if (holder.postManualIcon.getVisibility() == View.VISIBLE) {
                ImageLoader.getInstance().displayImage(feedItem.post_manual_icon, holder.postManualIcon, null, null);
            }

            holder.updateFollowBtnStatus(feedItem.uiid, feedItem.is_concerned == 1);
            holder.desc.setVisibility((feedItem.description == null ||
                feedItem.description.length() < 1) ? View.GONE : View.VISIBLE);
            holder.desc.setText(feedItem.description);
            holder.category.setText("# " + feedItem.post_topic_title);

            holder.like.setText("" + feedItem.like_count);
            drawable = context.getResources().getDrawable(
                    feedItem.is_my_like == 1 ? R.mipmap.icon_praise_p : R.mipmap.icon_praise_n);
            holder.like.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.comment.setText("" + feedItem.comment_count);

            // A count below one hides the button: 0 hides it, while 3 shows "3件商品相关".
            if (feedItem.open_iid_count < 1) {
                holder.relateCount.setVisibility(View.GONE);
            } else {
                holder.relateCount.setVisibility(View.VISIBLE);
                holder.relateCount.setText(feedItem.open_iid_count + "件商品相关");
            }

            // 活动相关
            holder.topicLayout.setVisibility(feedItem.add_to_topic == 1 ? View.VISIBLE : View.GONE);
            if (feedItem.add_to_topic == 1) {
                SpannableString spanString = new SpannableString(" - " + feedItem.add_to_topic_title);
                UnderlineSpan span = new UnderlineSpan();
                // The span starts at 3 to skip the " - " prefix, so only the title is underlined;
                // a title "AB" gives " - AB", underlined from 3 to 5.
                spanString.setSpan(span, 3, spanString.length(), 0);
                holder.relateTopicTitle.setText(spanString);
            }
        } else {
            // Entries of any other type return convertView unchanged.
            if (object instanceof View) {
                return (View) object;
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Button extends TextView, so the comment and related-count buttons pass this check as
        // well as the description. Each opens the detail of the item at the tag's position, and
        // any failure, such as a non-feed entry, is swallowed.
        if (v instanceof TextView) {
            try {
                int position = (int) v.getTag();
                SSJFeedItem feedItem = (SSJFeedItem) getItem(position);
                if (feedItem.getClass() == SSJFeedItem.class) {
                    openFeedDetail(feedItem);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
