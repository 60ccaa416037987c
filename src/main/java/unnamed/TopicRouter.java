/*
 * Picks one destination from a slide's extra, in a fixed priority: click_url, then a positive
 * category_id, then topic_detail, then a non-negative tab_index. The first match wins and the
 * later fields are ignored; if none match, nothing happens. Every activity is started from
 * SSJBaseActivity.currentActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJSecondCategoryActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJSlideExtra;
import net.tortador.lanatus.model.SSJSlideTopic;

/**
 * Routes a banner or pop slide by its extra from the screen on top: a web page, a category, a
 * topic, or a tab of the main screen.
 */
public class TopicRouter {
    private static TopicRouter instance = null;

    public static TopicRouter getInstance() {
        if (instance == null) {
            instance = new TopicRouter();
        }
        return instance;
    }

    public void route(SSJSlideTopic slide) {
        SSJSlideExtra extra = slide.getExtra();
        // A slide without an extra does nothing.
        if (extra == null) {
            return;
        }
        Context context = SSJBaseActivity.currentActivity;
        if (extra.click_url != null) {
            Intent intent = new Intent(context, SSJWebViewActivity.class);
            intent.putExtra(SSJWebViewActivity.KEY_URL, extra.click_url);
            context.startActivity(intent);
        } else if (extra.category_id > 0) {
            Intent intent = new Intent(context, SSJSecondCategoryActivity.class);
            intent.putExtra(SSJSecondCategoryActivity.KEY_CATEGORY_ID, extra.category_id);
            intent.putExtra(SSJSecondCategoryActivity.KEY_CATEGORY_DEPTH, extra.depth);
            context.startActivity(intent);
        } else if (extra.topic_detail != null) {
            CollectHelper.openTopic(extra.topic_detail, context);
        } else if (extra.tab_index >= 0) {
            Intent intent = new Intent(context, SSJMainActivity.class);
            intent.putExtra(SSJMainActivity.KEY_TAB_INDEX, extra.tab_index);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main activity and drops the screens
            // above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
