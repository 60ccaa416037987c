/*
 * Pages through a list of views and uses each view itself as its page key, so isViewFromObject is
 * an identity check.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    protected List<View> views;

    public ViewListPagerAdapter() {
    }

    public ViewListPagerAdapter(List<View> lists) {
        views = lists;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * The view is detached before being added at index 0 because a view can have only one parent,
     * and adding one that is still attached would throw.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).removeView(views.get(position));
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
