/*
 * Opens the main topic screen once the main screen has started and checks the first topic. It then
 * picks each sort option from the right-hand menu dialog and waits for the list's first title to
 * match that order. Each pick needs a fresh load, because each expected first title differs from
 * the one shown before it.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainTopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7, job 1: the main topic screen lists the index's topics and sorts them. */
public class MainTopicTest extends AppTestCase {

    @Test
    public void sortMenuReloadsTheTopicsInThatOrder() {
        TestSupport.startMain();
        SSJMainTopicActivity screen = Robolectric.buildActivity(SSJMainTopicActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.topiclist);
        TestSupport.idleUntil("the topics", Screens.topicCount(list, 5));
        assertEquals("夏日冰品", Screens.topics(list).get(0).topic_title);

        // Menu items: 0 by time, 1 by views, 2 by favourites.
        String[] firsts = {"一人食", "投票：最爱的月饼馅", "精选坚果"};
        // Runs items 2, 1 and 0 in turn; item 2's first title also differs from the initial
        // list's, so no wait can pass on an earlier order.
        for (int item = 2; item >= 0; item--) {
            // A null view is passed; the dialog this opens is then taken as the latest alert
            // dialog.
            screen.onRightItemClick(null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            TestSupport.idleUntil("the list sorted by menu item " + item, firstIs(list, firsts[item]));
        }
    }

    private static BooleanSupplier firstIs(final ListView list, final String title) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The empty check avoids an exception from get(0) while the list is empty during a
                // reload.
                return !Screens.topics(list).isEmpty() && title.equals(Screens.topics(list).get(0).topic_title);
            }
        };
    }
}
