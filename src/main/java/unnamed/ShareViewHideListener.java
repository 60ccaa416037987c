/*
 * Animation listener bound to one SSJShareView; only the end callback acts.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import net.tortador.lanatus.view.SSJShareView;

/**
 * At the end of the background fade, hides the whole share sheet.
 */
public class ShareViewHideListener implements Animation.AnimationListener {

    final SSJShareView shareView;

    public ShareViewHideListener(SSJShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE on the root view also takes the panel and image children out of layout, so nothing
        // of the sheet stays drawn or clickable after the fade.
        shareView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
