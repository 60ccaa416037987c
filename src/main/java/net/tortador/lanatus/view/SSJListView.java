/*
 * A ListView that, after its own scroll handling, forwards every scroll offset change to an
 * optional ScrollViewListener.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.ScrollViewListener;

public class SSJListView extends ListView {

    private ScrollViewListener scrollViewListener = null;

    public SSJListView(Context context) {
        super(context);
    }

    public SSJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSJListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Passes null where a scroll view would be expected, so the listener gets only the
            // four offsets.
            scrollViewListener.onScrollChanged(null, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
