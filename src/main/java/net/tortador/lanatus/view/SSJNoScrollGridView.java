/*
 * A GridView that consumes every move event before dispatching it, so drags neither scroll it nor
 * reach its children, while down and up events still pass through for taps.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SSJNoScrollGridView extends GridView {

    public SSJNoScrollGridView(Context context) {
        super(context, null, 0);
    }

    public SSJNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SSJNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true marks the move as handled without passing it to the grid or its children.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
