/*
 * Lets a pull-to-refresh start only when the static SSJBaseActivity.checkCanRefresh flag is set
 * and the library's default check finds that the content can be pulled down; onRefreshBegin does
 * nothing.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.tortador.lanatus.activity.SSJBaseActivity;

class RefreshChecker implements PtrHandler {

    final TopicListFragment fragment;

	RefreshChecker(TopicListFragment topicListFragment) {
        this.fragment = topicListFragment;
    }

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {

	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
	      return SSJBaseActivity.checkCanRefresh ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
	}
}
