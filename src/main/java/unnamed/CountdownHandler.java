package unnamed;

import android.os.Handler;
import android.os.Message;

import net.tortador.lanatus.view.SSJCountView;

/**
 * Runs the countdown's ticks (message 291) on the UI thread: shows the seconds left, and stops
 * the countdown when none are left.
 */
public class CountdownHandler extends Handler {
    private final SSJCountView countView;

    public CountdownHandler(SSJCountView countView) {
        this.countView = countView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 291) {
            int seconds = SSJCountView.decrementRemainingSeconds(countView);
            if (seconds <= 0) {
                countView.stopCountdown();
            } else {
                countView.setText(seconds + "s");
            }
        }
    }
}
