/*
 * A ListView whose header grows as the user drags down at the top and springs back to zero height
 * on release. onTouchEvent resizes the header during moves, and onInterceptTouchEvent yields
 * mostly horizontal drags to child views. A Scroller animates the header height back to 0, and
 * computeScroll applies it frame by frame.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新的listview
 */

public class SSJPullToRefreshListView extends ListView {
    private SSJPullToRefreshHeaderView  headerView;
    private Scroller                    scroller;
    private float                       totalDeltaY;
    private float                       totalDeltaX;
    private float                       lastX;
    private float                       lastY;
    /**
     * -1 marks that no move baseline is recorded; onTouchEvent then takes the current raw Y as the
     * baseline.
     */
    private float lastRawY = -1;

    public SSJPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SSJPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SSJPullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 滚动对象初始化，设置插值器
        scroller = new Scroller(context, new DecelerateInterpolator());
        // 初始化头部
        headerView = new SSJPullToRefreshHeaderView(context);
        // 设置头部视图
        addHeaderView(headerView);
    }

    @Override
    public void computeScroll() {
        // The Scroller's current Y is the header height here. Each frame applies it and requests
        // another frame until the 400 ms spring-back ends.
        if (scroller.computeScrollOffset()) {
            headerView.setVisiableHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX;
        float curY;
        float deltaX, deltaY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                totalDeltaX = 0;
                totalDeltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                curX = ev.getX();
                curY = ev.getY();
                deltaX = curX - lastX;
                deltaY = curY - lastY;
                // Absolute movement is summed over the whole gesture, so direction reversals still
                // add up.
                totalDeltaX += Math.abs(deltaX);
                totalDeltaY += Math.abs(deltaY);
                lastX = curX;
                lastY = curY;
                // Once horizontal travel exceeds vertical, the list declines to intercept and
                // child views keep the gesture. Otherwise control falls through to ListView's own
                // decision.
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastRawY == -1) {
            lastRawY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastRawY;
                lastRawY = ev.getRawY();
                // The header changes only at the top of the list, and shrinks on an upward drag
                // only while some of it is showing. Dividing by 1.5 damps the pull, so a 30 px
                // drag adds 20 px.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // 当前处于第一个可见列表项和下拉动作，更新头部视图高度
                    headerView.setVisiableHeight((int) (headerView.getVisiableHeight() + deltaY / 1.5));
                }
                break;
            // Every other action, including up and cancel, clears the baseline and scrolls the
            // height from its current value to 0 over 400 ms.
            default:
                lastRawY = -1;
                int dragToY = 0;
                scroller.startScroll(0, headerView.getVisiableHeight(), 0,
                        dragToY - headerView.getVisiableHeight(), 400);
                invalidate();
                break;
        }
        return super.onTouchEvent(ev);
    }

}
