/*
 * Bridges pull-to-refresh UI events to a BaseRefreshFragment. When a refresh begins it starts the
 * rotation animation if the frame is an SSJPullToRefreshFrameLayout, then calls the fragment's
 * onRefreshBegin. On completion it clears the pull-down image's animation. Position, prepare and
 * reset events are ignored.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

class PullRefreshListener implements PtrUIHandler {

    final BaseRefreshFragment fragment;
    final ImageView pullDownImageView;

    PullRefreshListener(BaseRefreshFragment fragment, ImageView pullDownImageView) {
        this.fragment = fragment;
        this.pullDownImageView = pullDownImageView;
    }

    public void onUIPositionChange(PtrFrameLayout frame, boolean isTouching, byte status, PtrIndicator indicator) {
    }

    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if(frame instanceof SSJPullToRefreshFrameLayout) {
            ((SSJPullToRefreshFrameLayout)frame).startRotateAnimation();
        }

        // Reaches the fragment's protected onRefreshBegin because both classes share a package.
        this.fragment.onRefreshBegin(frame);
    }

    public void onUIRefreshComplete(PtrFrameLayout frame) {
        this.pullDownImageView.clearAnimation();
    }

    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    public void onUIReset(PtrFrameLayout frame) {
    }
}
