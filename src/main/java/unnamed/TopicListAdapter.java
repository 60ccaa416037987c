/*
 * Binds a mixed list of items to list rows: plain Object entries become invisible filler rows,
 * entries that are already Views are returned unchanged, and SSJTopic entries fill a reused topic
 * cell layout. The constructor fixes the corner radius and the cover image height once, and
 * getView reads them on every bind. Topic rows are cached in a ViewHolder stored as the row's tag.
 * Each clickable part of a row gets one shared listener and an integer tag that carries the row
 * position.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Method;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJDrawableCenterButton;

public class TopicListAdapter extends ArrayAdapter<Object> {

    /**
     * Each adapter keeps its own activity, inflater and image height.
     */
    private LayoutInflater inflater = null;
    private Activity activity = null;
    private int imageHeight = 0;
    /**
     * Read twice: the constructor checks it for ROUNDED to set the corner radius, and getView
     * checks it for NO_TOP_RIGHT_ICON to hide the top-right icon.
     */
    private int displayMode = SSJEnum.TopicListStyle.DEFAULT;
    /**
     * Stays 0, meaning square corners, unless the display mode is ROUNDED.
     */
    private int cornerRadius = 0;
    private View.OnClickListener itemClickListener = null;
    /**
     * A negative value means the spacer height has not been worked out yet. It is computed on the
     * first spacer bind and reused after that, so it reflects the item count at that moment.
     */
    private int emptyCellHeight = -1;
    private ImageLoader imageLoader;

    /**
     * The listener handles clicks on the cover image, the collect button and both cell halves.
     * Each of those views carries a position-based tag, so one listener can serve every row.
     */
    public TopicListAdapter(Activity activity, List<Object> data, int displayMode, View.OnClickListener itemClickListener) {
        super(activity, R.layout.item_topic, data);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.displayMode = displayMode;
        if (displayMode == SSJEnum.TopicListStyle.ROUNDED) {
            cornerRadius = DisplayUtils.dpToPx(activity, 8.0F);
        }
        this.itemClickListener = itemClickListener;
        imageLoader = ImageLoader.getInstance();
        // The height is three quarters of the screen width less 20dp. For example, on a
        // 1080px-wide screen at 3x density, 20dp is 60px, so (1080 - 60) * 3 / 4 = 765px.
        imageHeight = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 20.0F)) * 3 / 4;
    }

    /**
     * Shows the collected state through the selected flag and a filled or empty icon, and sets the
     * text to the collected count. getView calls it on every topic bind, so a recycled row never
     * keeps the previous topic's state.
     */
    public void setCollectState(SSJDrawableCenterButton button, boolean flag, long collectedTimes) {
        button.setCompoundDrawablesWithIntrinsicBounds(
                activity.getResources().getDrawable(flag ? R.mipmap.icon_collection_number_p : R.mipmap.icon_collection_number),
                null,
                null,
                null);
        button.setSelected(flag);
        button.setText(collectedTimes + " 收藏");
    }

    @TargetApi(21)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object o = getItem(position);

        // This is an exact class test, so only bare Object placeholders take this branch;
        // subclasses of Object are handled by the later branches.
        if (o.getClass() == Object.class) {

            if (position == 0) {
                // The header is inflated fresh on each call, ignoring convertView. Its gap view is
                // sized to the status bar height.
                convertView = inflater.inflate(R.layout.view_like_header, null);

                View view = convertView.findViewById(R.id.profile_view_gap);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = DisplayUtils.getStatusBarHeightCompat();
                view.setLayoutParams(layoutParams);

                // INVISIBLE keeps the row's space in the layout but draws nothing.
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView = new View(activity);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);

                // Spacer filling the screen height left below the topic cells
                if (emptyCellHeight < 0) {
                    // Screen height minus 44dp, minus one cover-plus-68dp cell for each item
                    // beyond two, minus the status bar and action bar. For example, with 5 items,
                    // 765px images and 204px for 68dp, three cells of 969px are subtracted.
                    emptyCellHeight = DisplayUtils.getScreenHeight(activity)
                            - DisplayUtils.dpToPx(activity, 44.0F)
                            - (getCount() - 2) * (imageHeight + DisplayUtils.dpToPx(activity, 68.0F))
                            - DisplayUtils.getStatusBarHeight()
                            - (int) activity.getResources().getDimension(R.dimen.actionbar_height);

                    // When the cells already overflow the screen, the spacer collapses to zero
                    // height instead of taking a negative height.
                    if (emptyCellHeight < 0)
                        emptyCellHeight = 0;
                }
                layoutParams.height = emptyCellHeight;
                convertView.setLayoutParams(layoutParams);

                convertView.setVisibility(View.INVISIBLE);
            }
        } else if (o instanceof View) {
            // A View placed in the data list is shown as-is, and the recycled convertView is
            // discarded.
            convertView = (View) o;
        } else if (o.getClass() == SSJTopic.class) {
            SSJTopic item = (SSJTopic) o;

            ViewHolder holder;
            // A recycled view without a tag did not come from this branch, because header and
            // spacer rows never get a tag, so a fresh topic layout is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_topic, null);
            }
            holder = (ViewHolder) convertView.getTag();
            // Listeners, image height, corner radius and top-right visibility are set only once,
            // when the holder is first created. Later binds reuse these settings.
            if (holder == null) {
                holder = new ViewHolder();
                holder.assignViews(convertView);
                if (itemClickListener != null)
                    holder.bgImageview.setOnClickListener(itemClickListener);
                ViewGroup.LayoutParams layoutParams = holder.bgImageview.getLayoutParams();
                layoutParams.height = imageHeight;
                holder.bgImageview.setLayoutParams(layoutParams);
                holder.bgImageview.setCornerRadius(cornerRadius);
                if (displayMode == SSJEnum.TopicListStyle.NO_TOP_RIGHT_ICON)
                    holder.topRightImageview.setVisibility(View.GONE);
                if (itemClickListener != null)
                    holder.likeTopicBtnLike.setOnClickListener(itemClickListener);
                holder.topTopicCellLayout.setOnClickListener(itemClickListener);
                holder.bottomTopicCellLayout.setOnClickListener(itemClickListener);
                convertView.setTag(holder);
            }

            // The tag encodes the position on an offset base. For example, row 4 gets TOPIC_CELL +
            // 4, and a listener subtracts TOPIC_CELL to recover 4.
            int tag = SSJEnum.ViewTag.TOPIC_CELL + position;
            holder.bgImageview.setTag(tag);
            holder.topTopicCellLayout.setTag(tag);
            holder.bottomTopicCellLayout.setTag(tag);

            DisplayUtils.displayImage(holder.bgImageview, item.getTopicImgUrl(), false);

            // Ends up as the last avatar view that is shown, or null when none is
            CircleImageView topCellDrImgView = null;
            Method method = null;
            // A null avatar list is treated as zero entries, which guards the get() calls in the
            // loop below.
            int count = (item.daren_list == null) ? 0 : item.daren_list.size();
            String drNames = "";
            // Walks the three avatar slots. Slots below count show that person's avatar and add
            // their name to a slash-joined list such as "A/B". Slots past count are hidden.
            for (int i = 0; i < 3; i++) {
                CircleImageView avatarView;
                try {
                    // The slot view is fetched by method name, so the holder's getDrIvAvatar0..2
                    // methods must keep those exact names. A failed lookup is only printed, and
                    // that slot is skipped.
                    method = holder.getClass().getMethod("getDrIvAvatar" + i);
                    avatarView = (CircleImageView) method.invoke(holder);
                    if (i < count) {
                        DisplayUtils.displayImage(avatarView, item.daren_list.get(i).avatar, true);
                        avatarView.setVisibility(View.VISIBLE);
                        if (i > 0)
                            drNames += "/";
                        drNames += item.daren_list.get(i).getDisplayName();
                    } else {
                        avatarView.setVisibility(View.GONE);
                        // A hidden slot hands back the previous slot's view, so topCellDrImgView
                        // is unchanged by slots that are not shown.
                        avatarView = topCellDrImgView;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    avatarView = topCellDrImgView;
                }
                topCellDrImgView = avatarView;
            }
            // Reset on every bind because holders are reused. The flag is shown again below only
            // for a single recommender who has flag URLs.
            holder.userFlags.setVisibility(View.GONE);

            // With more than three people, only three names appear, followed by "...", for example
            // "A/B/C...".
            if (count > 3) {
                drNames += "...";
            } else if (count == 1) {
                String[] urlList = item.daren_list.get(0).getFlagUrls();
                if (urlList != null && urlList.length > 0) {
                    holder.userFlags.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(urlList[0], holder.userFlags, null, null);
                }
            } else if (count == 0) {
                // With no recommenders, the first slot shows the default head icon. The loop had
                // hidden it, and topCellDrImgView stays null.
                holder.getDrIvAvatar0().setVisibility(View.VISIBLE);
                holder.getDrIvAvatar0().setImageResource(R.mipmap.icon_head);
            }
            holder.topicCellDrNames.setText(drNames);

            String drDesc = "";
            // The last shown avatar differs from the first slot unless exactly one person was
            // shown. That case uses the person's signature; otherwise the text is the count with a
            // joint-recommendation suffix, including count 0, where the reference is null.
            if (topCellDrImgView != holder.drIvAvatar0)
                drDesc = count + "人联合推荐";
            else
                drDesc = item.daren_list.get(0).getSignature();
            holder.topicCellDrDesc.setText(drDesc);

            ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
            // An empty description pins the name block to 35dp, and the description line is hidden
            // just below. Otherwise the block wraps its content.
            layoutParams.height = (drDesc == null || drDesc.length() < 1) ? DisplayUtils.dpToPx(getContext(), 35.0F) : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.nameLayout.setLayoutParams(layoutParams);

            holder.topicCellDrDesc.setVisibility((drDesc == null || drDesc.length() < 1) ? View.GONE : View.VISIBLE);

            boolean isLiked = (item.is_my_collection == 1);
            setCollectState(holder.likeTopicBtnLike, isLiked, item.topic_collected_times);
            // Uses the same offset scheme as the cell tag, on the LIKE_BUTTON base, so the
            // listener can tell a collect click from a cell click.
            holder.likeTopicBtnLike.setTag(SSJEnum.ViewTag.LIKE_BUTTON + position);

            holder.viewTopicBtnVp.setText(item.topic_view_pv + " 浏览");

            if (item.topic_type == SSJTopic.TOPIC_TYPE_VIDEO) {
                holder.videoFlag.setVisibility(View.VISIBLE);
            } else {
                holder.videoFlag.setVisibility(View.GONE);
            }

            holder.likeTopicCellTitle.setText(item.topic_title);

            // In NO_TOP_RIGHT_ICON mode the icon was hidden once at holder creation, so it is left
            // alone here.
            if (displayMode != SSJEnum.TopicListStyle.NO_TOP_RIGHT_ICON) {
                if (item.topic_manual_icon != null) {
                    imageLoader.displayImage(item.topic_manual_icon, holder.topRightImageview, null, null);
                    holder.topRightImageview.setVisibility(View.VISIBLE);
                } else {
                    holder.topRightImageview.setVisibility(View.GONE);
                }
            }

            if (item.topic_type_icon != null) {
                imageLoader.displayImage(item.topic_type_icon, holder.bottomLeftImageview, null, null);
                holder.bottomLeftImageview.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLeftImageview.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches a topic row's child views so that findViewById runs only once per inflated row.
     */
    static class ViewHolder {

        public RoundedImageView bgImageview;

        public CircleImageView drIvAvatar0;
        public CircleImageView drIvAvatar1;
        public CircleImageView drIvAvatar2;

        public LinearLayout bottomTopicCellLayout;
        public LinearLayout linearLayout2;
        public TextView likeTopicCellTitle;
        public SSJDrawableCenterButton likeTopicBtnLike;
        public SSJDrawableCenterButton viewTopicBtnVp;
        public LinearLayout topicCellBottomLinearLayout;
        private LinearLayout nameLayout;
        public ImageView topRightImageview;
        public RelativeLayout likeTopicCellLayout;
        public RelativeLayout drIvAvatar;
        public RelativeLayout topTopicCellLayout;
        public ImageView bottomLeftImageview;
        public TextView topicCellDrNames;
        public TextView topicCellDrDesc;
        public ImageView videoFlag;
        private ImageView userFlags;

        /**
         * Looks up every child of an item_topic layout. Views missing from the layout come back
         * null.
         */
        public void assignViews(View convertView) {

            topTopicCellLayout = (RelativeLayout) convertView.findViewById(R.id.top_topic_cell_layout);
            drIvAvatar = (RelativeLayout) convertView.findViewById(R.id.dr_iv_avatar);
            drIvAvatar0 = (CircleImageView) convertView.findViewById(R.id.dr_iv_avatar_0);
            drIvAvatar1 = (CircleImageView) convertView.findViewById(R.id.dr_iv_avatar_1);
            drIvAvatar2 = (CircleImageView) convertView.findViewById(R.id.dr_iv_avatar_2);
            linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
            topicCellDrNames = (TextView) convertView.findViewById(R.id.topic_cell_dr_names);
            topicCellDrDesc = (TextView) convertView.findViewById(R.id.topic_cell_dr_desc);
            topRightImageview = (ImageView) convertView.findViewById(R.id.top_right_imageview);
            likeTopicCellLayout = (RelativeLayout) convertView.findViewById(R.id.like_topic_cell_layout);
            bgImageview = (RoundedImageView) convertView.findViewById(R.id.bg_imageview);
            videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
            bottomTopicCellLayout = (LinearLayout) convertView.findViewById(R.id.bottom_topic_cell_layout);
            bottomLeftImageview = (ImageView) convertView.findViewById(R.id.bottom_left_imageview);
            topicCellBottomLinearLayout = (LinearLayout) convertView.findViewById(R.id.topic_cell_bottom_linear_layout);
            likeTopicCellTitle = (TextView) convertView.findViewById(R.id.like_topic_cell_title);
            viewTopicBtnVp = (SSJDrawableCenterButton) convertView.findViewById(R.id.view_topic_btn_vp);
            // The collect button is looked up under the relate_count id.
            likeTopicBtnLike = (SSJDrawableCenterButton) convertView.findViewById(R.id.relate_count);
            nameLayout = (LinearLayout) convertView.findViewById(R.id.names_layout);
            userFlags = (ImageView) convertView.findViewById(R.id.user_flags);
        }

        /**
         * These getters are reached by reflection from getView's avatar loop, as well as directly
         * for the first slot.
         */
        public CircleImageView getDrIvAvatar0() {
            return drIvAvatar0;
        }

        public CircleImageView getDrIvAvatar1() {
            return drIvAvatar1;
        }

        public CircleImageView getDrIvAvatar2() {
            return drIvAvatar2;
        }
    }

}
