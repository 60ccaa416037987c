/*
 * Creates one OrderListFragment for each tab position, so a tab's index is also its list type. The
 * pager control and the ViewPager are linked both ways: a tap on the control moves the pager, and
 * a swipe updates the control.
 */
package net.tortador.lanatus.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.view.SSJPagerControl;

import unnamed.BaseRefreshFragment;
import unnamed.FragmentListAdapter;
import unnamed.OrderListFragment;

/**
 * The shop's orders in four tabs: all, unpaid, paid and shipped (OrderListFragment types 0 to 3).
 */
public class SSJOrderListActivity extends SSJBaseActivity {

    private SSJPagerControl mPagerControl;
    private ViewPager mViewPager;
    /**
     * List order equals pager position, and pager position equals fragment type.
     */
    private ArrayList<BaseRefreshFragment> mFragments = new ArrayList<>();

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initActionBar();

        // type 0 to 3 goes to pager positions 0 to 3.
        for (int type = 0; type < 4; type++) {
            mFragments.add(new OrderListFragment(type));
        }
        mViewPager = (ViewPager) findViewById(R.id.order_view_pager);
        mViewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), mFragments));

        mPagerControl = (SSJPagerControl) findViewById(R.id.pager_control);
        // A tap on the control moves the pager, which then reports onPageSelected below.
        mPagerControl.setPagerControlChangeListener(new SSJPagerControl.PagerItemChangeListener() {
            @Override
            public void onPagerItemChange(SSJPagerControl pagerControl, int index) {
                mViewPager.setCurrentItem(index);
            }
        });
        // Swipes update the control so its highlight matches the page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPagerControl.setIndex(position);
            }
        });
    }
}
