/*
 * Serves a fixed list of BaseRefreshFragment instances to a ViewPager. Each position returns the
 * stored instance rather than creating a new one.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseRefreshFragment> fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList<BaseRefreshFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public BaseRefreshFragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Delegating keeps PagerAdapter's default answer that positions never change, so existing
     * pages are not rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
