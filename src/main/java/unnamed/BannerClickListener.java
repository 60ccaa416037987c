package unnamed;

import com.umeng.analytics.MobclickAgent;

import android.content.Context;
import android.view.View;

import net.tortador.lanatus.model.SSJSlideTopic;

/**
 * Handles a tap on one banner image: it reports the analytics event "umeHomeBannerClick", then
 * passes the topic bound at construction to the shared TopicRouter.
 */
class BannerClickListener implements View.OnClickListener {

    final BannerAdapter adapter;
    final Context context;
    final SSJSlideTopic topic;

    BannerClickListener(BannerAdapter adapter, Context context, SSJSlideTopic topic) {
        this.adapter = adapter;
        this.context = context;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(context, "umeHomeBannerClick");
        TopicRouter.getInstance().route(topic);
    }
}
