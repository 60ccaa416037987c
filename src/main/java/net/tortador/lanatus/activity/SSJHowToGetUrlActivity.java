/*
 * Shows a two-page guide in a swipeable pager, with a page indicator kept in step with it.
 * assignViews hands the two page layouts from the activity's layout to the pager and sets the
 * indicator to two pages, starting on page 0. onPageSelected then moves the indicator to whichever
 * page becomes current.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJPageControl;
import net.tortador.lanatus.view.SSJViewPager;

import unnamed.ViewListPagerAdapter;

public class SSJHowToGetUrlActivity extends SSJBaseActivity implements ViewPager.OnPageChangeListener {
    private SSJViewPager mViewPager;
    private SSJPageControl mPageControl;
    private LinearLayout mPage1, mPage2;

    private void assignViews() {
        mPage1 = (LinearLayout) findViewById(R.id.page_1);
        mPage2 = (LinearLayout) findViewById(R.id.page_2);
        mViewPager = (SSJViewPager) findViewById(R.id.view_pager);
        mPageControl = (SSJPageControl) findViewById(R.id.page_control);

        // The order of this list is the order of the pages in the pager.
        List<View> l = new ArrayList<>();
        l.add(mPage1);
        l.add(mPage2);

        mViewPager.setAdapter(new ViewListPagerAdapter(l));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);

        mPageControl.setBgRes(R.drawable.page_control_item_yellow_bg_normal, R.drawable.page_control_item_yellow_bg_select);
        // Must match the two views passed to the adapter above.
        mPageControl.setNumOfPager(2);
        mPageControl.setCurrentPager(0);
    }

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_get_url);

        super.initActionBar();

        assignViews();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The pager and the indicator agree on the index because both count from 0 over the same
        // two pages.
        mPageControl.setCurrentPager(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
