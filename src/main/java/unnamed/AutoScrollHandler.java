package unnamed;

import android.os.Handler;
import android.os.Message;

import net.tortador.lanatus.view.SSJAutoScrollView;

/**
 * Runs the banner's timer ticks (message 273) on the UI thread: each one advances a page.
 */
public class AutoScrollHandler extends Handler {
    private final SSJAutoScrollView scrollView;

    public AutoScrollHandler(SSJAutoScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 273) {
            SSJAutoScrollView.advance(scrollView);
        }
    }
}
