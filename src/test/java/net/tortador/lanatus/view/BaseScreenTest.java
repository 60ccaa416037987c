/*
 * Exercises the pull-to-refresh frame and action bar of a screen built on SSJBaseActivity, using
 * SSJFirstCategoryActivity as the host. One test drags the frame with synthetic touch events,
 * waits until the reload ends the refresh, then presses the bar's back button. The other calls the
 * refresh handler's checkCanDoRefresh directly against a measured ScrollView to show when a pull
 * is allowed. SSJBaseActivity.checkCanRefresh is a static flag, so the test turns it back on after
 * switching it off.
 */
package net.tortador.lanatus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.activity.SSJFirstCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.PullToRefreshListener;

/**
 * A screen on SSJBaseActivity: its action bar goes back, and pulling its refresh frame reloads it.
 */
public class BaseScreenTest extends AppTestCase {

    @Test
    public void pullingRefreshesTheScreenAndBackClosesIt() {
        TestSupport.awaitUser();
        SSJFirstCategoryActivity activity = Robolectric.buildActivity(SSJFirstCategoryActivity.class).setup().get();
        final SSJPullToRefreshFrameLayout frame = (SSJPullToRefreshFrameLayout) activity.findViewById(R.id.refresh_view);

        // Pulls 400 pixels down from y=10; the frame must already be refreshing once the UP has
        // been dispatched.
        pull(frame, 400);
        assertTrue(frame.isRefreshing());
        // doRefresh reloads the categories and the response ends the refresh.
        TestSupport.idleUntil("refresh complete", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !frame.isRefreshing();
            }
        });

        SSJActionBar bar = (SSJActionBar) activity.findViewById(R.id.ssj_action_bar);
        // The bar's back button is shown on this screen, and a click on it finishes the activity.
        assertEquals(View.VISIBLE, bar.getBackBtn().getVisibility());
        bar.getBackBtn().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullStartsOnlyAtTheTopAndWhileNoBannerHoldsTheTouch() {
        SSJFirstCategoryActivity activity = Robolectric.buildActivity(SSJFirstCategoryActivity.class).setup().get();
        SSJPullToRefreshFrameLayout frame = (SSJPullToRefreshFrameLayout) activity.findViewById(R.id.refresh_view);
        // A handler wrapped around the real frame, so checkCanDoRefresh can be asked directly
        // without any touch.
        PullToRefreshListener handler = new PullToRefreshListener(frame);
        ScrollView content = new ScrollView(activity);
        View tall = new View(activity);
        tall.setMinimumHeight(2000);
        content.addView(tall);
        // Measures and lays out a 300-pixel-high viewport over 2000 pixels of content, so the view
        // can scroll and its scroll position is meaningful.
        content.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 100, 300);

        // At scroll position 0 with the flag on, a pull may start.
        assertTrue(handler.checkCanDoRefresh(frame, content, frame.getHeaderView()));
        SSJBaseActivity.checkCanRefresh = false;
        // With the shared flag off, the same top position is refused.
        assertFalse(handler.checkCanDoRefresh(frame, content, frame.getHeaderView()));
        // Restored before the next check so only the scroll position decides it, and so the static
        // flag is not left off.
        SSJBaseActivity.checkCanRefresh = true;
        // Scrolled 100 pixels down, the content is no longer at its top, so the pull is refused
        // even with the flag on.
        content.scrollTo(0, 100);
        assertFalse(handler.checkCanDoRefresh(frame, content, frame.getHeaderView()));
    }

    /**
     * Drags straight down the middle of the view: a DOWN at y=10, ten MOVEs each a tenth further
     * and 10 ms apart, then an UP at y=10+distance at 120 ms. For distance 400 the moves land at
     * y=50, 90, and so on up to 410.
     */
    private static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + distance * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + distance, 0));
    }

    /**
     * Runs the main looper one task at a time with the clock moving on: the refresh frame's
     * scroller re-posts itself at once until its time is up, which idling alone never reaches.
     */
}
