/*
 * Checks the home tab's topic list from start to reload. It shows a first page of five topics with
 * a trailing loading row and a banner adapter. Scrolling the loading row into view and reporting
 * an idle scroll state pages to a sixth topic and drops the row, and pull-to-refresh brings back
 * five topics and the row. A loading row is any adapter item that is a View rather than a topic.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.view.SSJAutoScrollView;
import net.tortador.lanatus.view.SSJPullToRefreshFrameLayout;

import org.junit.Test;

import unnamed.TopicListFragment;

/** Issue 5, job 2: the home tab shows the index's topics and banner, pages and reloads. */
public class HomeTabTest extends AppTestCase {

    @Test
    public void homeTabShowsTopicsAndBannerPagesToTheEndAndReloads() {
        SSJMainActivity main = TestSupport.startMain().get();
        ListView list = (ListView) main.findViewById(R.id.topiclist);
        TestSupport.idleUntil("the first page", Screens.topicCount(list, 5));
        assertEquals("夏日冰品", Screens.topics(list).get(0).topic_title);
        assertTrue(hasLoadingRow(list));
        SSJAutoScrollView banner = (SSJAutoScrollView) main.findViewById(R.id.banner);
        // Three slides and the two looping copies.
        assertEquals(5, banner.getAdapter().getCount());

        // The loading row in view fetches the next page; the last page has no cursor.
        TopicListFragment home = Screens.fragment(main, TopicListFragment.class);
        // Selecting the last position brings the loading row into view; idling the looper lays it
        // out before the scroll state is reported.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's scroll callback is called directly, since no real scroll happens in the
        // test.
        home.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.idleUntil("the second page", Screens.topicCount(list, 6));
        // Six topics and no loading row: paging has ended after the second page.
        assertFalse(hasLoadingRow(list));

        // Pulling down loads the first page again.
        SSJPullToRefreshFrameLayout frame = (SSJPullToRefreshFrameLayout) home.getView().findViewById(R.id.refresh_view);
        frame.autoRefresh(true);
        // Waits for exactly five topics, so the count must drop back from six.
        TestSupport.idleUntil("the reload", Screens.topicCount(list, 5));
        assertTrue(hasLoadingRow(list));
    }

    /**
     * True if any adapter item is a View; an empty adapter gives false.
     */
    private static boolean hasLoadingRow(ListView list) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof View) {
                return true;
            }
        }
        return false;
    }
}
