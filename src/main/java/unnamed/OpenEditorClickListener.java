/*
 * Opens the feed editor from the topic header image, passing the fragment's current topic as the
 * "topic" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.tortador.lanatus.activity.SSJFeedEditorActivity;

class OpenEditorClickListener implements View.OnClickListener {

    final FeedListFragment fragment;

    OpenEditorClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This is reachable only while the header is visible, which requires a topic with an image
        // URL.
        Intent intent = new Intent(fragment.getActivity(), SSJFeedEditorActivity.class);
        intent.putExtra("topic", fragment.topic);
        fragment.getActivity().startActivity(intent);
    }
}
