/*
 * Toggles a post's like and changes the model and button only after the server accepts, so a
 * failed request leaves both as they were.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import org.json.JSONObject;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJContext;
import net.tortador.lanatus.model.SSJFeedItem;

/**
 * Likes or unlikes a post (bbs/like_dislike_post) and, once the server accepts, shows the new
 * count and icon on the button.
 */
public class FeedLikeHelper {

    public static void toggleLike(final SSJFeedItem feedItem, final Button likeButton) {
        // authCheck is called here without a scene; if it fails no request is sent.
        if (!SSJContext.getsShareInstance().authCheck()) {
            return;
        }
        // Any is_my_like other than 1 counts as not liked, so the request asks for like = 1; e.g.
        // like_count 4 then becomes 5 on success.
        final int like = feedItem.is_my_like == 1 ? 0 : 1;
        PostApi.likePost(feedItem._id, like, new ResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                feedItem.is_my_like = like;
                feedItem.like_count += like == 1 ? 1 : -1;
                Drawable drawable = likeButton.getResources().getDrawable(
                        like == 1 ? R.mipmap.icon_praise_p : R.mipmap.icon_praise_n);
                likeButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                likeButton.setText("" + feedItem.like_count);
            }

            @Override
            public void onResponseError(int errorCode, JSONObject response) {
            }

            @Override
            public void onResponseFinished() {
            }
        });
    }
}
