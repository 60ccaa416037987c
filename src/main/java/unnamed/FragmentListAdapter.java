package unnamed;

import java.util.ArrayList;

public class FragmentListAdapter extends y {
    private ArrayList<BaseRefreshFragment> fragments;

    /**
     * The list is kept by reference, so later changes to it show up in getCount and getItem.
     */
    public FragmentListAdapter(FragmentManager fm, ArrayList<BaseRefreshFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
