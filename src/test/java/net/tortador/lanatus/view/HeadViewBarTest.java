package net.tortador.lanatus.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The comment screen's head picker: eight heads a page, a tap chooses a head by its index over all
 * pages, and a new picker starts from the user's own avatar (index 0).
 */
public class HeadViewBarTest extends AppTestCase {

    @Test
    public void aTapChoosesTheHeadByItsIndexOverAllPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> ids = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 13; i++) {
            ids.add(R.mipmap.icon_head);
            names.add("head " + i);
        }
        SSJHeadViewBar bar = new SSJHeadViewBar(activity);
        bar.setData(ids, names);
        ViewPager pager = (ViewPager) bar.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());

        SSJHeadViewItem secondPage = (SSJHeadViewItem) pager.getAdapter().instantiateItem(pager, 1);
        GridView grid = (GridView) secondPage.findViewById(R.id.grid_view);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(10, bar.getSelectIndex());

        assertEquals(0, new SSJHeadViewBar(activity).getSelectIndex());
    }
}
