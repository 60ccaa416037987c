/*
 * Each layout pass discards all children and builds every adapter item again, placing them left to
 * right with no gaps. contentWidth keeps the total width. Scrolling moves the view's own scrollX,
 * bounded by clampScroll, and every path goes through that bound: drags, flings animated by the
 * Scroller through computeScroll, and re-layouts. A tap maps the touch x plus scrollX onto a
 * child, and the child's index is passed as the adapter position. There is no selection.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter items that scrolls sideways; a tap on an item reaches the
 * OnItemClickListener. Meant for short lists: every item is laid out.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Sum of child widths from the last layout; it bounds the scroll range.
     */
    private int contentWidth = 0;

    /**
     * Any data change triggers a full re-layout, which rebuilds all children.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered, so its changes no longer cause layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts scrolled to its beginning.
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * No item is ever selected.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Ignored; the view has no selected item.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getView gets a null convertView, so views are never recycled.
        removeAllViewsInLayout();
        int height = bottom - top;
        int x = 0;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Children without layout params get wrap-content width and full height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // Width is UNSPECIFIED so each child takes its natural width; height is forced to this
            // view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Children sit end to end from x=0: widths 100 and 150 give 0-100 and 100-250, and
            // contentWidth 250.
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // Clamped again, so data that has shrunk cannot leave the view scrolled past its end.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int x) {
        // The largest scroll is contentWidth minus the view width: 250 content in a 200 view
        // allows 0 to 50. Content narrower than the view makes that negative, and the max gives 0.
        return Math.max(0, Math.min(x, contentWidth - getWidth()));
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling moves the view one step, then asks for another frame until the
        // Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do. The event counts as handled if
        // either side takes it.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling. Returning true marks the down as handled, so the rest
            // of the gesture comes to this view.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises scrollX and shows
            // items further right.
            scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling, which has negative velocity, must
            // raise scrollX. The upper bound matches clampScroll.
            scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, Math.max(0, contentWidth - getWidth()), 0, 0);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Touch x is turned into content x: a tap at 30 with scrollX 90 gives 120, which falls
            // in the 100-250 child from the example above.
            int x = (int) e.getX() + getScrollX();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight()) {
                    // The child index equals the adapter position, because each layout adds
                    // children in adapter order.
                    performItemClick(child, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    }
}
