/*
 * Builds four tab fragments in tab-bar order and puts them in a ViewPager. The pager and the tab
 * bar are linked both ways: a tab click jumps the pager, and pager scrolling moves the tab bar's
 * indicator. Broadcasts for three types are routed to the fragment each one concerns. An incoming
 * intent with KEY_TAB_INDEX switches the tab bar.
 */
package net.tortador.lanatus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.view.SSJTabbar;

import unnamed.BaseRefreshFragment;
import unnamed.BoxFragment;
import unnamed.FeedListFragment;
import unnamed.FragmentListAdapter;
import unnamed.ProfileFragment;
import unnamed.TopicListFragment;

/**
 * The main screen: the home, box, community and me tabs in a view pager over the tab bar.
 */
public class SSJMainActivity extends SSJBaseActivity implements
        SSJTabbar.OnTabbarItemClickListener, ViewPager.OnPageChangeListener {
    /** Extra naming the tab to show, sent by TopicRouter. */
    public static final String KEY_TAB_INDEX = "tab_index";

    private ViewPager mViewPager;
    private SSJTabbar mTabbar;
    private TopicListFragment mTopicFragment;
    private FeedListFragment mFeedFragment;
    private BoxFragment mBoxFragment;
    private ProfileFragment mProfileFragment;

    @Override
    protected SSJBaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTopicFragment = new TopicListFragment();
        // Set before the fragment goes into the adapter, so the fragment has its mode when it is
        // created.
        mTopicFragment.topicMode = SSJEnum.TopicMode.MAIN;
        mFeedFragment = new FeedListFragment();
        mBoxFragment = new BoxFragment();
        mProfileFragment = new ProfileFragment();
        ArrayList<BaseRefreshFragment> fragments = new ArrayList<BaseRefreshFragment>();
        // In the order of the tab bar: home, box, community, me.
        fragments.add(mTopicFragment);
        fragments.add(mBoxFragment);
        fragments.add(mFeedFragment);
        fragments.add(mProfileFragment);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // All four tabs stay alive, so each can take its broadcasts.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(this);

        mTabbar = (SSJTabbar) findViewById(R.id.tabbar);
        mTabbar.setOnTabbarItemClickLinstener(this);

        // The types are bit flags, ORed into one mask. onReceiveBroadcast compares with ==, so it
        // expects one type per call.
        registerBroadcast(SSJEnum.BroadcastType.Flag1 | SSJEnum.BroadcastType.Flag8
                | SSJEnum.BroadcastType.FEED_CHANGED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra the current tab is kept; the 0 default is never used because hasExtra
        // is checked first.
        if (intent.hasExtra(KEY_TAB_INDEX)) {
            mTabbar.setCurrentItem(intent.getIntExtra(KEY_TAB_INDEX, 0));
        }
    }

    @Override
    protected void onReceiveBroadcast(int broadcastType, Bundle bundle) {
        super.onReceiveBroadcast(broadcastType, bundle);
        if (broadcastType == SSJEnum.BroadcastType.Flag1) {
            // The user changed: the home tab reloads for the new user, the me tab rebinds.
            mTopicFragment.reloadList();
            // Types not matched below get only the base class handling from the super call.
            mProfileFragment.reloadList();
        } else if (broadcastType == SSJEnum.BroadcastType.Flag8) {
            // A constellation was chosen.
            mBoxFragment.reloadList();
        } else if (broadcastType == SSJEnum.BroadcastType.FEED_CHANGED) {
            // The feed fragment reads the change from the bundle itself, so nothing is reloaded
            // here.
            mFeedFragment.onBroadcast(bundle);
        }
    }

    @Override
    public void onTabbarClick(int current) {
        // false jumps straight to the page with no slide animation.
        mViewPager.setCurrentItem(current, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the page and the fraction dragged so the indicator follows the finger: halfway
        // from page 0 to page 1 gives position 0 with offset 0.5.
        mTabbar.updateScrollOffset(position, positionOffset);
    }

    /**
     * Nothing happens here; the tab bar is already kept in step through onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
