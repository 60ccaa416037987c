/*
 * Moves the head bar's page control to the page the pager selects; scroll progress and
 * scroll-state changes are ignored.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import net.tortador.lanatus.view.SSJHeadViewBar;

/**
 * Keeps the head bar's page dots on the page shown.
 */
public class HeadViewPageChangeListener implements ViewPager.OnPageChangeListener {
    private final SSJHeadViewBar headViewBar;

    public HeadViewPageChangeListener(SSJHeadViewBar headViewBar) {
        this.headViewBar = headViewBar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position goes to the page control unchanged.
        SSJHeadViewBar.getPageControl(headViewBar).setCurrentPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
