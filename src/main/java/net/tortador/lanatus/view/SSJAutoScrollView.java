/*
 * Turns a ViewPager into a looping banner that advances by itself. Position 0 is treated as the
 * twin of count-2 and position count-1 as the twin of 1, so landing on either end is followed by a
 * jump without animation to its twin. A daemon Timer fires every interval, and the task only sends
 * a message to the handler built in init. Touches pause the timer and release restarts it, while
 * every dispatched touch also updates SSJBaseActivity.checkCanRefresh.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import net.tortador.lanatus.activity.SSJBaseActivity;

import unnamed.AutoScrollHandler;
import unnamed.BannerAdapter;

public class SSJAutoScrollView extends SSJViewPager {
    private Handler handler;
    private OnPageSelectedListener pageSelectedListener;
    private Timer timer = null;
    private AutoScrollTask scrollTask = null;
    private float downY = 0;
    private float downX = 0;
    /**
     * Milliseconds: the first advance comes delay after startAutoScroll, then one every interval.
     */
    private int interval = 5000;
    private int delay = 5000;
    private Context context;
    public SSJAutoScrollView(Context context) {
        super(context);
        init(context);
    }

    public SSJAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        handler = new AutoScrollHandler(this);
        setOnPageChangeListener(new PageChangeHandler());
    }

    /**
     * Static entry point that lets code outside the class run the private scrollToNextItem.
     */
    public static void advance(SSJAutoScrollView view) {
        view.scrollToNextItem();
    }

    private void scrollToNextItem() {
        if (canAutoScroll()) {
            // Example with count 5 (pages 1 to 3 real): from 3 the pager moves to 4, which equals
            // count-1, so it is reset to 1 without animation.
            setCurrentItem(getCurrentItem() + 1, true);
            if (getCurrentItem() <= 0) {
                setCurrentItem(getAdapter().getCount() - 2, false);
            } else if (getCurrentItem() >= getAdapter().getCount() - 1) {
                setCurrentItem(1, false);
            }
        }
    }

    private boolean canAutoScroll(){
        // More than 3 pages means at least two real pages plus the two twins. With fewer, the
        // timer never starts and no looping jumps happen.
        return getAdapter() != null && getAdapter().getCount() > 3;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SSJBaseActivity.checkCanRefresh = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                SSJBaseActivity.checkCanRefresh = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement counts as horizontal unless the vertical distance exceeds five times
                // the horizontal. Example: dx 10, dy 40 gives 50 > 40, so the flag is false; dx 5,
                // dy 40 gives 25 < 40, so it is true.
                if (Math.abs(event.getX() - downX) * 5 > Math.abs(event.getY() - downY)) {
                    SSJBaseActivity.checkCanRefresh = false;
                } else {
                    SSJBaseActivity.checkCanRefresh = true;
                }
                break;
            default:
                SSJBaseActivity.checkCanRefresh = true;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void startAutoScroll() {
        // Stopping first keeps at most one timer running, so repeated calls never stack advances.
        stopAutoScroll();
        if (canAutoScroll()) {
            scrollTask = new AutoScrollTask();
            timer = new Timer(true);
            timer.schedule(scrollTask, delay, interval);
        }
    }

    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch stops auto-scroll. Lifting the finger, or a parent taking the gesture over,
        // restarts it, with the full delay before the next advance.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                this.stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.startAutoScroll();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts on position 1, the first real page rather than the leading twin, and allows paging
     * only for adapters with more than 3 pages.
     */
    public void setAutoScrollAdapter(BannerAdapter adapter) {
        super.setAdapter(adapter);
        this.setCurrentItem(1);
        if (canAutoScroll()) {
            setIsCanScroll(true);
        } else {
            setIsCanScroll(false);
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public static interface OnPageSelectedListener {
        void onPageSelected(int currentItemIndex);
    }
    
    class AutoScrollTask extends TimerTask {
        private AutoScrollTask() {
        }

        @Override
        public void run() {
            // Timer threads must not touch views, so the task only sends a message to the handler
            // from init.
            handler.sendEmptyMessage(273);
        }
    }

    class PageChangeHandler implements ViewPager.OnPageChangeListener {
        private PageChangeHandler() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Once a scroll settles on a boundary page, jump to its looping twin
            if (positionOffsetPixels == 0 && getAdapter() != null && getAdapter().getCount() > 3) {

                // Example with count 5: settling on 0 jumps to 3, and settling on 4 jumps to 1.
                if (position <= 0) {
                    setCurrentItem(getAdapter().getCount() - 2, false);
                } else if (position >= getAdapter().getCount() - 1) {
                    setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Reports the pager position as is, so real pages arrive as 1 to count-2 and the twin
            // positions may be reported too.
            if (pageSelectedListener != null) {
                pageSelectedListener.onPageSelected(position);
            }
        }
    }
}
