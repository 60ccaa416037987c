/*
 * Updates the pager activity's action bar title on each page selection. The title is built from
 * the zero-based position and a count fixed when the listener is made.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import net.tortador.lanatus.view.SSJImagePagerActivity;

/**
 * Keeps the pager's "n/total" title on the page shown.
 */
public class ImagePagerPageListener implements ViewPager.OnPageChangeListener {

    final SSJImagePagerActivity activity;
    /**
     * Set once here, so a later change to the pager's page count does not reach the title.
     */
    final int count;

    public ImagePagerPageListener(SSJImagePagerActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SSJImagePagerActivity.getActionBarRef(activity).setActionbarTitle(activity.formatTitle(position, count));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
