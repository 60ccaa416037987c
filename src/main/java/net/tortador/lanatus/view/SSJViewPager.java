/*
 * A ViewPager whose movement can be switched off: while scrollEnabled is false, every scrollTo
 * call is ignored, so the scroll position stays where it was.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可禁止滑动的ViewPager
 */
public class SSJViewPager extends ViewPager {

    private boolean scrollEnabled = true; // 左右滑动开关

    public SSJViewPager(Context context) {
        super(context);
    }

    public SSJViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCanScroll() {
        return scrollEnabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Takes effect on the next scrollTo call and leaves the current position as it is.
     */
    public void setIsCanScroll(boolean isCanScroll) {
        this.scrollEnabled = isCanScroll;
    }

}
