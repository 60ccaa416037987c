package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJActionBar;

/**
 * Close button of SSJActionBar: forwards the click to the bar's close listener, if one is set.
 */
public class ActionBarCloseListener implements View.OnClickListener {
    private final SSJActionBar actionBar;

    public ActionBarCloseListener(SSJActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        SSJActionBar.OnCloseClickListener listener = SSJActionBar.getCloseClickListener(actionBar);
        if (listener != null) {
            listener.onCloseClick(v);
        }
    }
}
