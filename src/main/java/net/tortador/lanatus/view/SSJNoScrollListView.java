/*
 * A ListView that consumes every move event before dispatching it, so drags neither scroll it nor
 * reach its rows, while down and up events still pass through for taps.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SSJNoScrollListView extends ListView {

    public SSJNoScrollListView(Context context) {
        super(context, null, 0);
    }

    public SSJNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SSJNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the move as handled without passing it to the list or its rows.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
