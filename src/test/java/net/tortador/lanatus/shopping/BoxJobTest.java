/*
 * Follows a constellation choice from the box menu into the main screen's box tab, then checks how
 * WorkListAdapter lays out the boxes that load. Two more tests build the adapter by hand with an
 * SSJBoxMenuActivity as its context. The choice is saved under the select_box preference, and the
 * test polls the sticky-header list until the reload arrives. Row 0 holds a FancyCoverFlow for the
 * first box's items. Its adapter count is the item count times 10000 and its selection starts at
 * 10000. The rows after it show the other boxes' items under sticky headers.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJBoxMenuActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.model.SSJBox;
import net.tortador.lanatus.model.SSJSingle;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import unnamed.BoxFragment;
import unnamed.CollectPrefs;
import unnamed.WorkListAdapter;

/**
 * Issue 9 job 2 and issue 5 job 4: a constellation chosen in the box menu is stored and
 * broadcast, and the box tab loads its boxes: the first in the cover flow, the others under
 * sticky headers; an item opens its page.
 */
public class BoxJobTest extends AppTestCase {

    @Test
    public void chosenConstellationLoadsItsBoxesIntoTheBoxTab() {
        TestSupport.awaitUser();
        SSJMainActivity main = Robolectric.buildActivity(SSJMainActivity.class).setup().get();
        BoxFragment box = null;
        // Every fragment is scanned and the last BoxFragment found is kept; a missing one fails
        // the assertNotNull.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BoxFragment) {
                box = (BoxFragment) fragment;
            }
        }
        assertNotNull(box);
        final StickyListHeadersListView list = (StickyListHeadersListView) box.getView().findViewById(R.id.box_list_view);
        // With no constellation stored, the box list starts empty.
        assertEquals("nothing chosen, nothing loaded", 0, list.getAdapter().getCount());

        // The sign head opens the menu; 白羊座 is chosen there.
        box.getView().findViewById(R.id.box_head_layout).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SSJBoxMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        SSJBoxMenuActivity menu = Robolectric.buildActivity(SSJBoxMenuActivity.class, menuIntent).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.box_menu_grid_view);
        assertEquals(12, grid.getAdapter().getCount());
        // Position 0 is clicked without a view. The menu must store its name and finish.
        grid.performItemClick(null, 0, 0);
        // -12306L is only the default passed to the read. The stored value must equal the name at
        // position 0.
        assertEquals("白羊座", CollectPrefs.getCollectValue(main, "select_box", -12306L));
        assertEquals(true, menu.isFinishing());

        // Flag8 reaches the main screen, which reloads the box tab: box/get_list_by_id id 1.
        TestSupport.idleUntil("the chosen boxes", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The count of 2 is the cover-flow row for the first box plus one item row for the
                // second box.
                return list.getAdapter().getCount() == 2;
            }
        });
        WorkListAdapter adapter = (WorkListAdapter) list.getAdapter();
        // Row 0: the first box (热情甜品) in the cover flow, centred.
        TestSupport.idleUntil("the cover flow", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The cover flow exists only after row 0 has been drawn into the list, so the test
                // waits for it.
                return list.findViewById(R.id.fancy_cover_flow) != null;
            }
        });
        FancyCoverFlow coverFlow = (FancyCoverFlow) list.findViewById(R.id.fancy_cover_flow);
        // Two items times 10000 gives 20000 positions. The selection starts at 10000, and 10000
        // mod 2 is 0, so the centred item is the first one. getItem(0) and getItem(1) map to the
        // two items in order.
        assertEquals(2 * 10000, coverFlow.getAdapter().getCount());
        assertEquals(10000, coverFlow.getSelectedItemPosition());
        assertEquals("芒果冰沙", ((SSJSingle) coverFlow.getAdapter().getItem(0)).item_title);
        assertEquals("抹茶蛋糕", ((SSJSingle) coverFlow.getAdapter().getItem(1)).item_title);
        // Then the second box (能量零食) under its sticky header.
        View header = adapter.getHeaderView(1, null, list.getWrappedList());
        assertEquals("能量零食", ((TextView) header.findViewById(R.id.header_title_text_view)).getText().toString());
        View row = adapter.getView(1, null, list.getWrappedList());
        assertEquals("每日坚果", ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());

        // The item opens its page (a guide item: its Taobao URL).
        row.findViewById(R.id.content_view).performClick();
        // The guide item opens with ACTION_VIEW rather than an in-app screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }

    @Test
    public void anEmptyAnswerLeavesTheBoxListEmpty() {
        TestSupport.awaitUser();
        SSJBoxMenuActivity activity = Robolectric.buildActivity(SSJBoxMenuActivity.class).setup().get();
        ArrayList<SSJBox> boxes = new ArrayList<SSJBox>();
        ArrayList<Object> items = new ArrayList<Object>();
        // Empty box and item lists are passed both to the constructor and to updateData, and
        // neither must produce a row.
        WorkListAdapter adapter = new WorkListAdapter(activity, boxes, items, 0);
        adapter.updateData(boxes, items);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void eachDrawnFirstRowShowsTheFirstBoxOnce() {
        TestSupport.awaitUser();
        SSJBoxMenuActivity activity = Robolectric.buildActivity(SSJBoxMenuActivity.class).setup().get();
        SSJBox first = new SSJBox();
        first.box_title = "热情甜品";
        first.item_list = new ArrayList<SSJSingle>();
        first.item_list.add(new SSJSingle());
        first.item_list.add(new SSJSingle());
        ArrayList<SSJBox> boxes = new ArrayList<SSJBox>();
        boxes.add(first);
        ArrayList<Object> items = new ArrayList<Object>();
        items.add(first);
        WorkListAdapter adapter = new WorkListAdapter(activity, boxes, items, 0);
        // Fresh data comes before row 0 is first drawn; then a rebuilt list draws row 0 anew.
        adapter.updateData(boxes, items);
        // Each pass draws row 0 with a null convertView in a new ListView, so its cover flow is
        // built anew. Both passes must count 2 times 10000 positions. If the first box's two items
        // were added twice, a pass would count 40000.
        for (int pass = 0; pass < 2; pass++) {
            View row = adapter.getView(0, null, new ListView(activity));
            FancyCoverFlow coverFlow = (FancyCoverFlow) row.findViewById(R.id.fancy_cover_flow);
            assertEquals(2 * 10000, coverFlow.getAdapter().getCount());
        }
    }
}
