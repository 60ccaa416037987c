/*
 * Drives the wish list screen under Robolectric against the test backend. Each test signs in a
 * fresh user, collects items or topics through HomeApi, builds the activity, then polls with
 * TestSupport.idleUntil until the lists match what the server holds. The item tab is checked by
 * counting items rather than rows: itemCount adds up the sizes of the row lists and skips any
 * other row. The tests cover loading a second page from the scroll callback, opening and
 * uncollecting from both tabs, a refresh racing a page load, the signed-out state becoming the
 * empty state, and adapters keeping their own screen as context.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.activity.SSJWishListActivity;
import net.tortador.lanatus.core.SSJEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.HomeApi;
import unnamed.ProductListAdapter;
import unnamed.TopicListAdapter;

/** Issue 7, job 5: the wish list's two tabs, paging, opening, uncollecting and its states. */
public class WishListTest extends AppTestCase {

    @Test
    public void wishListPagesOpensAndUncollects() {
        TestSupport.startMain();
        TestSupport.signInNewUser();
        // Six singles and five goods make two pages of the item tab; one topic.
        collectTwoPagesOfItems();
        collect(SSJEnum.CollectType.Topic, 1);

        final SSJWishListActivity wishList = Robolectric.buildActivity(SSJWishListActivity.class).setup().get();
        // The sign-in button stays hidden because a user is signed in before the screen is built.
        assertEquals(View.GONE, wishList.findViewById(R.id.click_button).getVisibility());
        final ListView items = (ListView) wishList.findViewById(R.id.profile_lv_single);
        final ListView topics = (ListView) wishList.findViewById(R.id.profile_lv_topic);
        // Ten of the eleven collected items arrive first; at two items a row that is five rows.
        TestSupport.idleUntil("the first page of items", itemCount(items, 10));
        TestSupport.idleUntil("the collected topic", Screens.topicCount(topics, 1));

        // The loading row in view fetches the next page, the last one.
        items.setSelection(items.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With the last row selected, the activity's own scroll callback is called with the idle
        // state, which per the comment above asks for the next page.
        wishList.onScrollStateChanged(items, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 6 singles plus 5 goods give 11, so the count reaches 11 only once the second page has
        // been appended.
        TestSupport.idleUntil("the second page of items", itemCount(items, 11));
        // Scrolls back to the top so the tag lookups below find views of the first row.
        items.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Newest first: the first row holds goods 5 and 4. A cell opens its page, a button uncollects.
        items.findViewWithTag(SSJEnum.ClickTag.SingleItem).performClick();
        // The single-item cell must start the web page screen; only the tail of its URL is
        // compared.
        Intent goodsPage = Screens.nextStarted(wishList);
        assertEquals(SSJWebViewActivity.class.getName(), goodsPage.getComponent().getClassName());
        assertTrue(goodsPage.getStringExtra(SSJWebViewActivity.KEY_URL).endsWith("520000000105"));
        // The collect button of the row's second cell, which per the comment above is goods 4.
        items.findViewWithTag(SSJEnum.ClickTag.SingleCollect + 1).performClick();
        TestSupport.idleUntil("goods 4 to leave the collection", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits on the server side: the entry for goods 4 must leave the collected list
                // fetched with false.
                return !Collections.collected(false).contains("3:4");
            }
        });

        topics.findViewWithTag(SSJEnum.ClickTag.TopicItem).performClick();
        Intent topicPage = Screens.nextStarted(wishList);
        assertEquals(SSJTopicThumbActivity.class.getName(), topicPage.getComponent().getClassName());
        // One topic was collected, so after this uncollect the list fetched with true has to be
        // empty.
        topics.findViewWithTag(SSJEnum.ClickTag.TopicCollect).performClick();
        TestSupport.idleUntil("the topic to leave the collection", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return Collections.collected(true).isEmpty();
            }
        });
    }

    @Test
    public void aRefreshDuringAPageLoadShowsTheFirstPage() {
        TestSupport.startMain();
        TestSupport.signInNewUser();
        collectTwoPagesOfItems();
        final SSJWishListActivity wishList = Robolectric.buildActivity(SSJWishListActivity.class).setup().get();
        final ListView items = (ListView) wishList.findViewById(R.id.profile_lv_single);
        TestSupport.idleUntil("the first page of items", itemCount(items, 10));

        // With one goods gone the refreshed first page is the whole list: ten items, no loading row.
        boolean[] done = {false};
        // Uncollecting goods 5 straight through the API leaves ten items on the server, while the
        // screen still shows the old first page and its loading row.
        HomeApi.cancelCollect(SSJEnum.CollectType.Goods, 5, TestSupport.finished(done));
        TestSupport.idleUntil("goods 5 uncollected", TestSupport.flag(done));
        // The next page is asked for, and the list refreshed while it is in flight.
        items.setSelection(items.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Starts the next-page request and then a refresh before that request can return; the poll
        // below expects only the refreshed first page, not a page appended on top of it.
        wishList.onScrollStateChanged(items, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        wishList.refreshData();
        TestSupport.idleUntil("the refreshed first page", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Ten items make five rows, plus the one trailing row, so 6 in all; a leftover
                // loading row or an appended page would give more.
                return itemCount(items, 10).getAsBoolean() && items.getAdapter().getCount() == 6;
            }
        });
    }

    @Test
    public void touristSeesTheSignInStateAndTheListsReloadAfterSigningIn() {
        TestSupport.startMain();
        SSJWishListActivity wishList = Robolectric.buildActivity(SSJWishListActivity.class).setup().get();
        final View button = wishList.findViewById(R.id.click_button);
        // The screen is built before anyone signs in, so it shows the sign-in button and its two
        // tips.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(Arrays.asList("还没有登录哦", "登录后就能查看你的收藏"), tips(wishList));

        button.performClick();
        // The button opens the sign-in screen rather than signing in itself.
        assertEquals(SSJAuthActivity.class.getName(), Screens.nextStarted(wishList).getComponent().getClassName());

        // Signing in (Flag1) reloads the lists: the new user's come back empty.
        final ListView items = (ListView) wishList.findViewById(R.id.profile_lv_single);
        // Nothing is loaded while signed out.
        assertEquals(0, items.getAdapter().getCount());
        // The user signs in after the screen exists, and the poll waits for the screen to react on
        // its own.
        TestSupport.signInNewUser();
        TestSupport.idleUntil("the reloaded item list", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Only the trailing placeholder: no items and no loading row.
                return button.getVisibility() == View.GONE && items.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Arrays.asList("还没有收藏哦", "看到喜欢的，点收藏就能在这里找到"), tips(wishList));
        // The empty-collection layout sits next to the list in the same parent.
        assertEquals(View.VISIBLE, ((View) items.getParent()).findViewById(R.id.collection_empty_layout).getVisibility());
    }

    @Test
    public void listsOfAnEarlierScreenKeepInflatingWithThatScreen() {
        TestSupport.startMain();
        SSJWishListActivity first = Robolectric.buildActivity(SSJWishListActivity.class).setup().get();
        // One placeholder object, so that position 0 exists for getView.
        List<Object> header = new ArrayList<Object>(Arrays.asList(new Object()));
        TopicListAdapter topics = new TopicListAdapter(first, header, SSJEnum.TopicListType.Collection, first);
        ProductListAdapter items = new ProductListAdapter(first, header, SSJEnum.SingleListType.Collection, first);
        // A second wish list makes adapters of its own.
        Robolectric.buildActivity(SSJWishListActivity.class).setup();
        // Views inflated by the first screen's adapters must still carry that screen as their
        // context after the second screen is set up.
        assertSame(first, topics.getView(0, null, null).getContext());
        assertSame(first, items.getView(0, null, null).getContext());
    }

    private static List<String> tips(SSJWishListActivity wishList) {
        return Arrays.asList(((TextView) wishList.findViewById(R.id.single_tip_text_view_1)).getText().toString(),
                ((TextView) wishList.findViewById(R.id.single_tip_text_view_2)).getText().toString());
    }

    private static void collectTwoPagesOfItems() {
        // 6 + 5 = 11 items, one more than the first page holds, so a second page exists.
        for (int id = 1; id <= 6; id++) {
            collect(SSJEnum.CollectType.Single, id);
        }
        for (int id = 1; id <= 5; id++) {
            collect(SSJEnum.CollectType.Goods, id);
        }
    }

    private static void collect(int type, long id) {
        boolean[] done = {false};
        // Each collect waits for its own finished flag, so the items reach the server in this
        // order and goods 5 is the newest.
        HomeApi.collectGoods(type, id, TestSupport.finished(done));
        TestSupport.idleUntil("collect " + type + ":" + id, TestSupport.flag(done));
    }

    /** The goods and singles the item tab shows, two a row. */
    private static BooleanSupplier itemCount(final ListView list, final int count) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                int n = 0;
                Adapter adapter = list.getAdapter();
                // Rows that are not lists, such as the loading row or the trailing placeholder,
                // add nothing to the count.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof List) {
                        n += ((List<?>) adapter.getItem(i)).size();
                    }
                }
                return n == count;
            }
        };
    }
}
