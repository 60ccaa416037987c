package unnamed;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

/**
 * Default handler of SSJPullToRefreshFrameLayout: a pull may start only while no banner holds the
 * touch (SSJBaseActivity.checkCanRefresh) and the content is scrolled to its top. The refresh
 * itself starts from the frame's PtrUIHandler (onUIRefreshBegin), so onRefreshBegin does nothing.
 */
public class PullToRefreshListener implements PtrHandler {
    private final SSJPullToRefreshFrameLayout frameLayout;

    public PullToRefreshListener(SSJPullToRefreshFrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return SSJBaseActivity.checkCanRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }
}
