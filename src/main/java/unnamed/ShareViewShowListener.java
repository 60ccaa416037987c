package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJShareView;

/**
 * At the end of the share panel's slide-up, shows the panel and its ip image.
 */
public class ShareViewShowListener implements Animation.AnimationListener {

    final SSJShareView shareView;

    public ShareViewShowListener(SSJShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        SSJShareView.getContentView(shareView).setVisibility(View.VISIBLE);
        SSJShareView.getIpImage(shareView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
