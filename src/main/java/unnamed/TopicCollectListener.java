/*
 * When the collect count is clicked, toggles whether the topic is collected. It then tells the
 * holder's adapter that its data changed, so the cells are bound again.
 */
package unnamed;

import android.view.View;

import net.tortador.lanatus.model.SSJTopic;

class TopicCollectListener implements View.OnClickListener {
    final HotTopicGridAdapter.HotTopicHolder holder;
    final SSJTopic topic;

    TopicCollectListener(HotTopicGridAdapter.HotTopicHolder holder, SSJTopic topic) {
        this.holder = holder;
        this.topic = topic;
    }

    @Override
    public void onClick(View view) {
        CollectHelper.toggleTopicCollect(null, topic, holder.getAdapter().context);

        holder.getAdapter().notifyDataSetChanged();
    }
}
