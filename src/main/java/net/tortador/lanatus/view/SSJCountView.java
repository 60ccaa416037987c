/*
 * A button that runs a countdown, 60 seconds by default. startCountdown disables the button and
 * schedules a task that sends a message to the handler built in the constructor every 1000 ms,
 * starting at once. Static accessors give code outside the class access to the counter.
 * stopCountdown resets the counter, cancels the task and re-enables the button.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;

import unnamed.CountdownHandler;

public class SSJCountView extends Button {
    private int totalSeconds = 60;
    private int remainingSeconds = totalSeconds;
    private int period = 1000;
    private int delay = 0;
    private Handler handler;
    private Timer timer;
    private TimerTask countTask;
    private boolean counting = false;

    public SSJCountView(Context context) {
        this(context, null);
    }

    public SSJCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initHandler();
    }

    public static int getRemainingSeconds(SSJCountView view) {
        return view.remainingSeconds;
    }

    public static int setRemainingSeconds(SSJCountView view, int seconds) {
        view.remainingSeconds = seconds;
        return seconds;
    }

    public static int getTotalSeconds(SSJCountView view) {
        return view.totalSeconds;
    }

    /**
     * Pre-decrement returns the new value: a count of 60 becomes 59 and 59 is returned.
     */
    public static int decrementRemainingSeconds(SSJCountView view) {
        return --view.remainingSeconds;
    }

    private void initHandler() {
        this.handler = new CountdownHandler(this);
    }

    /**
     * Ignored while a countdown runs. The timer is kept across runs, but each start needs a new
     * task because a TimerTask can be scheduled only once.
     */
    public void startCountdown() {
        if (!this.counting) {
            this.counting = true;
            this.setEnabled(false);
            this.setTextColor(Color.WHITE);
            if (this.timer == null) {
                this.timer = new Timer(true);
            }
            this.countTask = new CountTask();
            this.timer.schedule(this.countTask, this.delay, this.period);
        }
    }

    /**
     * Does nothing unless a countdown is running. Only the task is cancelled; the timer thread
     * stays for the next start.
     */
    public void stopCountdown() {
        if (this.counting) {
            this.remainingSeconds = this.totalSeconds;
            if (this.countTask != null) {
                this.countTask.cancel();
            }
            this.setText(this.getContext().getResources().getString(R.string.resend));
            this.setTextColor(SSJApplication.getAppContext().getResources().getColor(R.color.auth_bg));
            this.setEnabled(true);
            this.counting = false;
        }
    }

    public boolean isCounting() {
        return this.counting;
    }

    class CountTask extends TimerTask {
        private CountTask() {
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 291;
            SSJCountView.this.handler.sendMessage(msg);
        }
    }
}
