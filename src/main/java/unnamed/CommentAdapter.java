/*
 * Renders a mixed list in which SSJComment items become comment rows (avatar, name, formatted time
 * and content) and View items are returned as the row itself. Comment rows send clicks back
 * through CommentActionListener, with the adapter acting as click listener for both the action
 * button and the whole row. The button carries its position in its tag, while the row carries a
 * CommentHolder that records the position. onClick tells the two apart by exact view class, and
 * clicks reach nobody until setListener has been called.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.model.SSJComment;

public class CommentAdapter extends ArrayAdapter implements View.OnClickListener {

    public interface CommentActionListener {
        public void onActionClicked(CommentAdapter commentAdapter, int position);
        public void onCommentSelected(CommentAdapter commentAdapter, int position);
    }

    private CommentActionListener listener;

    /**
     * Shared by every instance; the head icon is shown while loading, for an empty URI and on
     * failure, and images are cached both in memory and on disk.
     */
    private static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_head)
            .showImageForEmptyUri(R.mipmap.icon_head)
            .showImageOnFail(R.mipmap.icon_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;
    private LayoutInflater inflater;

    static class CommentHolder {
        private CircleImageView avatar;
        private ImageButton actionButton;
        private TextView title;
        private TextView timestamp;
        private TextView content;
        private int position;

        private void bind(View row) {
            avatar = (CircleImageView) row.findViewById(R.id.user_avatar);
            actionButton = (ImageButton) row.findViewById(R.id.action_btn);
            title = (TextView) row.findViewById(R.id.user_title);
            timestamp = (TextView) row.findViewById(R.id.timestamp_view);
            content = (TextView) row.findViewById(R.id.content_view);
        }

        /**
         * Inflates without a parent and stores the new holder as the row's tag, which getView
         * reads back straight after.
         */
        public static View create(int position, LayoutInflater layoutInflater) {
            View row = layoutInflater.inflate(R.layout.item_comment, null);
            CommentHolder holder = new CommentHolder();
            holder.bind(row);
            row.setTag(holder);
            return row;
        }
    }

    /**
     * items may hold SSJComment objects and ready-made View objects; ArrayAdapter's default row
     * binding is replaced by getView below.
     */
    public CommentAdapter(Activity context, LayoutInflater inflater, ArrayList<Object> items) {
        super(context, R.layout.item_comment, items);
        this.activity = context;
        this.inflater = inflater;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // The class is compared exactly, so a subclass of SSJComment is not bound as a comment and
        // falls through to the View check.
        if (item.getClass() == SSJComment.class) {
            SSJComment comment = (SSJComment) item;
            View row = convertView;

            CommentHolder holder;

            // A recycled view with no tag, such as one of the plain View items, is not reused; a
            // new comment row is inflated instead.
            if (row == null || row.getTag() == null) {
                row = CommentHolder.create(position, inflater);
            }
            holder = (CommentHolder) row.getTag();

            // The avatar is either a local resource id or an image URL
            try {
                // A numeric string is taken as a resource id. Any parse failure, including a null
                // avatar, goes to the image loader, where null becomes an empty URI and shows the
                // head icon.
                int resId = Integer.parseInt(comment.avatar);
                holder.avatar.setImageResource(resId);
            } catch (Exception ex) {
                imageLoader.displayImage(comment.avatar == null ? "" : comment.avatar, holder.avatar, avatarOptions);
            }

            holder.title.setText(comment.getDisplayName());
            holder.timestamp.setText(DateFormatter.formatTime(comment.insert_datetime));

            if (comment.reply_uid == null) {
                holder.content.setText(comment.content == null ? "" : comment.content);
            } else {
                // A fixed fallback nickname is used when the replied-to user has none.
                String replyUser = comment.reply_nickname == null ? "示例社区成员" : comment.reply_nickname;
                String replyText = "回复@" + replyUser + ": " + (comment.content == null ? "" : comment.content);
                SpannableString spannableString = new SpannableString(replyText);
                // The span starts at index 2, just after the two-character prefix, and ends before
                // replyUser.length() + 3, so it colours the @ and the name: for a three-letter
                // name it covers indices 2 to 5.
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.at_color)), 2, replyUser.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.content.setText(spannableString);
            }

            // The action button carries its position in its tag and the row carries it in its
            // holder; onClick reads these values back, so they must be refreshed on every bind of
            // a recycled row.
            holder.actionButton.setTag(position);
            holder.actionButton.setOnClickListener(this);
            holder.position = position;
            // Row clicks reach onCommentSelected only when the row's root view is exactly a
            // LinearLayout, as onClick checks.
            row.setOnClickListener(this);

            return row;
        } else if (item instanceof View) {
            return (View) item;
        }

        // An item that is neither a comment nor a view falls through to the recycled view, which
        // may be null.
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Views are told apart by exact class, so a subclass of ImageButton or LinearLayout
            // matches neither branch and the click goes unreported.
            if (view.getClass() == ImageButton.class) {
                int position = (Integer) view.getTag();
                listener.onActionClicked(this, position);
            } else {
                if (view.getClass() == LinearLayout.class) {
                    CommentHolder holder = (CommentHolder) view.getTag();
                    listener.onCommentSelected(this, holder.position);
                }
            }
        }
    }
}
