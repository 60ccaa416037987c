package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJActionBar;

/**
 * Back button of SSJActionBar: forwards the click to the bar's back listener, if one is set.
 */
public class ActionBarBackListener implements View.OnClickListener {
    private final SSJActionBar actionBar;

    public ActionBarBackListener(SSJActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        SSJActionBar.OnBackClickListener listener = SSJActionBar.getBackClickListener(actionBar);
        if (listener != null) {
            listener.onBackClick(v);
        }
    }
}
