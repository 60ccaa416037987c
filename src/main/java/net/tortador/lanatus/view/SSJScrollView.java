/*
 * A ScrollView that forwards each scroll change to an optional ScrollViewListener after the base
 * class has handled it.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import unnamed.ScrollViewListener;

/**
 * 加入了scroll监听器的ScrollView
 */

public class SSJScrollView extends ScrollView {
    private static int scrollListenerVersion = 0;
    private ScrollViewListener scrollViewListener = null;

    public SSJScrollView(Context context) {
        super(context);
    }

    public SSJScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSJScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        // With no listener set, scrolling behaves like a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListenerVersion = 0;
        this.scrollViewListener = scrollViewListener;
    }
}
