/* Small replacement for android-flipview's FlipView: shows one page of a ListAdapter at a time;
 * a vertical drag moves the page and its neighbour with the finger, and on release (past a third
 * of the height or by a fling) it settles on the next page (drag up) or the previous one (drag
 * down). Horizontal drags are left to the pages. No 3D fold is drawn. */
package se.emilsjolander.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class FlipView extends FrameLayout {
    private static final int SETTLE_DURATION = 250;

    private ListAdapter adapter;
    private int currentPage = 0;
    /** How far the pages are moved by a drag or the settling animation, in pixels. */
    private float offset = 0;

    /** The views of the current page and its neighbours, by position. */
    private final SparseArray<Page> activePages = new SparseArray<>();
    /** Views no longer shown, by view type, for the adapter to reuse. */
    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<>();

    private static class Page {
        final View view;
        final int viewType;

        Page(View view, int viewType) {
            this.view = view;
            this.viewType = viewType;
        }
    }

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging = false;
    private ValueAnimator settleAnimator;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebindPages();
        }

        @Override
        public void onInvalidated() {
            rebindPages();
        }
    };

    public FlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        activePages.clear();
        scrapViews.clear();
        removeAllViewsInLayout();
        this.adapter = adapter;
        currentPage = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populate();
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Hands every shown view back to the scrap and binds the current page and its neighbours
     * again, so a data change reaches the pages on screen. The views go back last page first,
     * so each page whose view type is unchanged gets its own view again.
     */
    private void rebindPages() {
        for (int i = activePages.size() - 1; i >= 0; i--) {
            recycle(activePages.valueAt(i));
        }
        activePages.clear();
        removeAllViewsInLayout();
        if (currentPage >= pageCount()) {
            currentPage = Math.max(0, pageCount() - 1);
        }
        populate();
    }

    /**
     * Binds the views of the current page and its neighbours and drops the others.
     */
    private void populate() {
        int count = pageCount();
        for (int i = activePages.size() - 1; i >= 0; i--) {
            if (Math.abs(activePages.keyAt(i) - currentPage) > 1) {
                Page page = activePages.valueAt(i);
                activePages.removeAt(i);
                removeViewInLayout(page.view);
                recycle(page);
            }
        }
        for (int position = currentPage - 1; position <= currentPage + 1; position++) {
            if (position < 0 || position >= count || activePages.get(position) != null) {
                continue;
            }
            int viewType = adapter.getItemViewType(position);
            View view = adapter.getView(position, takeScrap(viewType), this);
            activePages.put(position, new Page(view, viewType));
            addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT), true);
        }
        placePages();
        requestLayout();
        invalidate();
    }

    private void recycle(Page page) {
        if (page.viewType < 0) {
            return;
        }
        ArrayList<View> views = scrapViews.get(page.viewType);
        if (views == null) {
            views = new ArrayList<>();
            scrapViews.put(page.viewType, views);
        }
        views.add(page.view);
    }

    private View takeScrap(int viewType) {
        ArrayList<View> views = scrapViews.get(viewType);
        if (views == null || views.isEmpty()) {
            return null;
        }
        return views.remove(views.size() - 1);
    }

    /**
     * Puts each page one height above or below the current one, moved by the drag offset.
     */
    private void placePages() {
        int height = getHeight();
        for (int i = 0; i < activePages.size(); i++) {
            int position = activePages.keyAt(i);
            activePages.valueAt(i).view.setTranslationY((position - currentPage) * height + offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                dragging = settleAnimator != null;
                if (dragging) {
                    settleAnimator.cancel();
                    dragStartY = ev.getY() - offset;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                startDragIfVertical(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pageCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging) {
                    startDragIfVertical(ev);
                }
                if (dragging) {
                    float moved = ev.getY() - dragStartY;
                    // No page above the first or below the last: the drag stops there.
                    if (currentPage == 0) {
                        moved = Math.min(moved, 0);
                    }
                    if (currentPage == pageCount() - 1) {
                        moved = Math.max(moved, 0);
                    }
                    offset = moved;
                    placePages();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getYVelocity());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(0);
                }
                dragging = false;
                return true;
        }
        return true;
    }

    private void startDragIfVertical(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dy > touchSlop && dy > dx) {
            dragging = true;
            dragStartY = ev.getY() - offset;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Animates to the next page, the previous one, or back to the current one.
     */
    private void settle(float velocityY) {
        int height = getHeight();
        int target = currentPage;
        if (offset < 0 && (velocityY < -minFlingVelocity || offset < -height / 3f)) {
            target = currentPage + 1;
        } else if (offset > 0 && (velocityY > minFlingVelocity || offset > height / 3f)) {
            target = currentPage - 1;
        }
        final int targetPage = Math.max(0, Math.min(pageCount() - 1, target));
        settleAnimator = ValueAnimator.ofFloat(offset, (currentPage - targetPage) * height);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                placePages();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (!cancelled) {
                    offset = 0;
                    currentPage = targetPage;
                    populate();
                }
            }
        });
        settleAnimator.start();
    }
}
