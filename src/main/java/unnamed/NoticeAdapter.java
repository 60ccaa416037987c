/*
 * Shows notices as rows with the sender's avatar, nickname, formatted time, an action line and a
 * right-hand preview. NoticeHolder.bind reads the notice for the position and switches on
 * notice_type (1 to 5). Where a case needs a model, it parses the notice's JSON args with Gson
 * into a reply, topic or single. Each case fills up to three values: the action text, a preview
 * image URL and a preview text. The end of bind then shows the image if there is one, otherwise up
 * to 12 characters of the text, otherwise nothing.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJNotice;
import net.tortador.lanatus.model.SSJReply;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;

import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SSJNotice> notices;
    private Context context;

    public NoticeAdapter(Context context, ArrayList<SSJNotice> notices) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.notices = notices;
    }

    public SSJNotice getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       NoticeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_box, parent, false);
            holder = new NoticeHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (NoticeHolder)convertView.getTag();
        }

        // bind sets every view on each call, so a recycled row carries nothing over from its
        // previous notice.
        holder.bind(position);
        return convertView;
    }

    class NoticeHolder {
        private ImageView avatar;
        private TextView nickName;
        private TextView time;
        private TextView action;
        private ImageView rightImage;
        private TextView rightText;

        public NoticeHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.image_view);
            nickName = (TextView) view.findViewById(R.id.nick_name_text_view);
            time = (TextView) view.findViewById(R.id.time_text_view);
            action = (TextView) view.findViewById(R.id.action_text_view);
            rightImage = (ImageView) view.findViewById(R.id.right_image_view);
            rightText = (TextView) view.findViewById(R.id.right_text_view);
        }

        public void bind(int position) {

            SSJNotice notice = getNotice(position);
            DisplayUtils.displayImage(avatar, notice.avatar, true);
            nickName.setText(notice.nickname);
            time.setText(DateFormatter.formatTime(notice.insert_datetime));

            int type = notice.notice_type;
            // The args are turned back into a JSON string for Gson, so their keys must match the
            // model's field names.
            JSONObject object = notice.args;
            SpannableString actionString = null;

            String actionImageUrl = null;
            String actionContent = null;

            // A new Gson is made on each bind and keeps no state between notices.
            Gson parser = new Gson();

            switch (type) {
                case 1:
                    // Follow
                    actionString = new SpannableString("关注了我");
                    break;
                case 2:
                    // Reply
                    SSJReply reply = parser.fromJson(object.toString(), SSJReply.class);
                    // A reply with no target uid is shown as a comment. One aimed at the current
                    // user leaves out the nickname, and one aimed at someone else names them.
                    if (reply.reply_uid != null) {
                        // Compares the current user's uiid with the reply's target, so getMe()
                        // must return a user here.
                        if (SSJContext.shareInstance(context).getMe().uiid.equals(reply.reply_uid)) {
                            actionString = new SpannableString("回复：“" + reply.content + "”");
                        } else {
                            actionString = new SpannableString("回复@" + reply.reply_nickname + "：“" +
                                    reply.content + "”");

                            if (!TextUtils.isEmpty(reply.reply_nickname)) {
                                int color = context.getResources().getColor(R.color.notice_nickname_text_color);
                                // The span starts at index 2, the '@', and ends before index
                                // length + 3. Example: the nickname "Ann" gives 2 to 6, which
                                // colours "@Ann" and stops before the colon.
                                actionString.setSpan(new ForegroundColorSpan(color), 2,
                                        reply.reply_nickname.length() + 3,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    } else {
                        actionString = new SpannableString("评论：“" + reply.content + "”");
                    }
                    actionImageUrl = reply.image_url;
                    actionContent = reply.title;
                    break;
                case 3:
                    // Topic
                    SSJTopic topic = parser.fromJson(object.toString(), SSJTopic.class);
                    // The topic and single cases supply only an image URL, so the right side shows
                    // that image or nothing.
                    actionString = new SpannableString("收藏了「" + topic.topic_title + "」");

                    actionImageUrl = topic.getTopicImgUrl();
                    break;
                case 4:
                    // Selected
                    actionString = new SpannableString("编辑优选了你的帖子");
                    SSJReply selectedReply = parser.fromJson(object.toString(), SSJReply.class);

                    actionImageUrl = selectedReply.image_url;
                    actionContent = selectedReply.content;
                    break;
                case 5:
                    // Single
                    SSJSingle single = parser.fromJson(object.toString(), SSJSingle.class);
                    actionString = new SpannableString("收藏了「" + single.item_title + "」");

                    actionImageUrl = single.getSingleImgUrl();
                    break;
                // Unknown types, like type 1, leave the image URL and content null, so both
                // right-hand views end up hidden. An unknown type also leaves the action text
                // null, which clears it.
                default:
                    break;
            }

            action.setText(actionString);

            // When both exist, as in the reply cases, the image takes priority over the text.
            if (!TextUtils.isEmpty(actionImageUrl)) {
                DisplayUtils.displayImage(rightImage, actionImageUrl, false);
                rightImage.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of the hidden view in the layout.
                rightText.setVisibility(View.INVISIBLE);
            } else {

                rightImage.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(actionContent)) {
                    // Example: a 20-character content shows its first 12 characters, while a
                    // 5-character one is shown whole.
                    int length = Math.min(actionContent.length(), 12);
                    String title = actionContent.substring(0, length);
                    rightText.setText(title);
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.INVISIBLE);
                }

            }

        }

    }

}
