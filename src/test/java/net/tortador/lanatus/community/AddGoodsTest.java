/*
 * Drives the add-goods flow under Robolectric across three routes: searching by keyword, reading a
 * pasted link, and the how-to pager. Each test starts a screen with setup(), takes the Intent that
 * screen would start from its shadow, and builds the next screen by hand from that same Intent.
 * Results travel back through handBack, which feeds the child's result into the add-goods screen
 * and returns what that screen in turn hands to its own caller. TestSupport.idleUntil holds each
 * test until an asynchronous load, such as the search results or the link read, has landed.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAddGoodsActivity;
import net.tortador.lanatus.activity.SSJHowToGetUrlActivity;
import net.tortador.lanatus.activity.SSJSearchTaeActivity;
import net.tortador.lanatus.activity.SSJTaeUrlParseActivity;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJPageControl;
import net.tortador.lanatus.view.SSJViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 8 job 7: adding goods by search, by a pasted link, and the how-to. */
public class AddGoodsTest extends AppTestCase {

    @Test
    public void searchedGoodsAreAddedAndHandedBack() {
        TestSupport.awaitUser();
        ActivityController<SSJAddGoodsActivity> add = Robolectric.buildActivity(SSJAddGoodsActivity.class).setup();
        EditText search = (EditText) add.get().findViewById(R.id.search_text_edit);
        search.setText("碧根果");
        // Firing IME_ACTION_SEARCH on the filled edit is what starts SSJSearchTaeActivity, with
        // the keyword carried as the search_text extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent searchIntent = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(SSJSearchTaeActivity.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals("碧根果", searchIntent.getStringExtra("search_text"));

        // The results screen is built from the captured Intent, so it receives the same keyword
        // the add-goods screen sent.
        SSJSearchTaeActivity results = Robolectric.buildActivity(SSJSearchTaeActivity.class, searchIntent).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.list_view);
        TestSupport.idleUntil("the results", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both the count and the item type are checked before the cast, so the wait passes
                // only once the one row is a real SSJGoods.
                return list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof SSJGoods;
            }
        });
        // The row is bound straight from the adapter with no recycled view, so its buttons can be
        // clicked without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.touch_view).performClick();
        // touch_view opens the goods with ACTION_VIEW and leaves the screen open, while action_btn
        // picks the goods and finishes with RESULT_OK.
        assertEquals(Intent.ACTION_VIEW, shadowOf(results).getNextStartedActivity().getAction());
        row.findViewById(R.id.action_btn).performClick();
        assertTrue(results.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());

        // The picked goods reach the add-goods screen as the results screen's result, and the
        // add-goods screen passes them on as the select_result extra.
        Intent picked = handBack(add, searchIntent, shadowOf(results).getResultIntent());
        assertEquals("碧根果 500g", ((SSJGoods) picked.getSerializableExtra("select_result")).title);
    }

    @Test
    public void aNewSearchReplacesTheOneInFlight() {
        TestSupport.awaitUser();
        SSJSearchTaeActivity results = Robolectric.buildActivity(SSJSearchTaeActivity.class).setup().get();
        EditText search = (EditText) results.findViewById(R.id.search_text_edit);
        search.setText("碧根果");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second keyword is sent without waiting for the first search.
        search.setText("牛轧糖");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) results.findViewById(R.id.list_view);
        // This wait passes only once the single row is the second keyword's goods.
        TestSupport.idleUntil("the new keyword's results", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof SSJGoods
                        && "手工牛轧糖".equals(((SSJGoods) list.getAdapter().getItem(0)).title);
            }
        });
    }

    @Test
    public void theSearchScreensBackButtonCloses() {
        TestSupport.awaitUser();
        SSJSearchTaeActivity results = Robolectric.buildActivity(SSJSearchTaeActivity.class).setup().get();
        ((SSJActionBar) results.findViewById(R.id.ssj_action_bar)).getBackBtn().performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void aPastedLinkIsReadIntoGoods() {
        TestSupport.awaitUser();
        ActivityController<SSJAddGoodsActivity> add = Robolectric.buildActivity(SSJAddGoodsActivity.class).setup();
        // The link sits inside surrounding text. The expected auction_id, 520000000101, is the
        // value of the link's id query parameter.
        Intent picked = pasteLink(add, "快来看 https://item.taobao.com/item.htm?id=520000000101 打开淘宝");
        SSJGoods goods = (SSJGoods) picked.getSerializableExtra("select_result");
        assertEquals("520000000101", goods.auction_id);
        assertTrue(goods.pic_url.endsWith("goods-1.png?c=e63946"));
    }

    @Test
    public void aLinkThatIsNotAnItemShowsTheReselectState() {
        TestSupport.awaitUser();
        // A URL that is not an item page is expected to end, after its request, in the error view
        // with request_view hidden.
        Intent intent = new Intent().putExtra("parse_url", "https://www.example.com/about");
        final SSJTaeUrlParseActivity parse = Robolectric.buildActivity(SSJTaeUrlParseActivity.class, intent).setup().get();
        final View error = parse.findViewById(R.id.request_err_view);
        TestSupport.idleUntil("the error state", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, parse.findViewById(R.id.request_view).getVisibility());
        // In the error state, action_btn finishes with RESULT_CANCELED, so nothing goes back to
        // the add-goods screen.
        parse.findViewById(R.id.action_btn).performClick();
        assertTrue(parse.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(parse).getResultCode());

        // Text without any link asks nothing and shows the same state at once.
        Intent noLink = new Intent().putExtra("parse_url", "没有链接");
        SSJTaeUrlParseActivity none = Robolectric.buildActivity(SSJTaeUrlParseActivity.class, noLink).setup().get();
        // No idle runs between setup and this check, so the error view must already be visible
        // once setup returns.
        assertEquals(View.VISIBLE, none.findViewById(R.id.request_err_view).getVisibility());
    }

    @Test
    public void theHowToHasTwoPagesAndItsIndicatorFollows() {
        TestSupport.awaitUser();
        ActivityController<SSJAddGoodsActivity> add = Robolectric.buildActivity(SSJAddGoodsActivity.class).setup();
        add.get().findViewById(R.id.how_to_get_url_btn).performClick();
        Intent intent = shadowOf(add.get()).getNextStartedActivity();
        SSJHowToGetUrlActivity howTo = Robolectric.buildActivity(SSJHowToGetUrlActivity.class, intent).setup().get();
        SSJViewPager pager = (SSJViewPager) howTo.findViewById(R.id.view_pager);
        SSJPageControl control = (SSJPageControl) howTo.findViewById(R.id.page_control);
        assertEquals(2, pager.getAdapter().getCount());
        // No idle runs between the page change and the check, so the indicator must update within
        // setCurrentItem itself.
        pager.setCurrentItem(1);
        assertEquals(1, control.getCurrentPager());
        assertFalse(howTo.isFinishing());
    }

    /** Pastes the text through the clipboard and returns what the add-goods screen hands back. */
    static Intent pasteLink(ActivityController<SSJAddGoodsActivity> add, String text) {
        ClipboardManager clipboard = (ClipboardManager) add.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The paste button reads the clipboard, so the text is placed there first, and it must
        // reach the parse screen unchanged as parse_url.
        clipboard.setText(text);
        add.get().findViewById(R.id.paste_url_btn).performClick();
        Intent parseIntent = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(SSJTaeUrlParseActivity.class.getName(), parseIntent.getComponent().getClassName());
        assertEquals(text, parseIntent.getStringExtra("parse_url"));
        SSJTaeUrlParseActivity parse = Robolectric.buildActivity(SSJTaeUrlParseActivity.class, parseIntent).setup().get();
        // The parse screen finishes on its own once the link is read, so its finishing state is
        // the wait condition.
        TestSupport.idleUntil("the link read", Screens.finishing(parse));
        assertEquals(Activity.RESULT_OK, shadowOf(parse).getResultCode());
        return handBack(add, parseIntent, shadowOf(parse).getResultIntent());
    }

    /** Gives the add-goods screen its child's result and returns what it hands on. */
    private static Intent handBack(ActivityController<SSJAddGoodsActivity> add, Intent child, Intent result) {
        // receiveResult delivers the child's result as onActivityResult would. The add-goods
        // screen must then finish with RESULT_OK, and the Intent it hands on is returned for the
        // caller's asserts.
        shadowOf(add.get()).receiveResult(child, Activity.RESULT_OK, result);
        assertTrue(add.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add.get()).getResultCode());
        return shadowOf(add.get()).getResultIntent();
    }
}
