/*
 * Drives the category screens under Robolectric. A web page link resolves to the first-level tree
 * activity, a sub-category cell starts the second-level activity with that category's id, and the
 * second screen's tag and item rows are clicked through to their order, web page and collect
 * actions. Other tests feed the tree adapter hand-made categories to check half-filled rows and
 * view-type recycling, build the tags view in code, and point the app at a local HTTP server whose
 * failing and slow answers check that repeated pulls leave only the newest load on screen. Waits
 * on app work go through TestSupport.idleUntil with a condition, plus a short idleFor where a
 * pending answer must land. The helpers at the end read inner lists and sub-category names out of
 * tree rows by calling the adapter's getView with no recycled view.
 */
package net.tortador.lanatus.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJFirstCategoryActivity;
import net.tortador.lanatus.activity.SSJSecondCategoryActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJCategory;
import net.tortador.lanatus.view.SSJCustomImageButton;
import net.tortador.lanatus.view.SSJTagsView;
import net.tortador.lanatus.web.WebPageTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.CategoryListAdapter;

/** Issue 9 job 1: the category tree from a page link, then a category's tags and items. */
public class CategoryJobTest extends AppTestCase {

    @Test
    public void treeOpensACategoryWhoseItemsOpenAndCollect() {
        TestSupport.signInNewUser();
        // a page link opens the tree
        SSJWebViewActivity linking = WebPageTest.open("http://app.example/topic.html");
        WebPageTest.follow(linking, "ssj://lanatus?url=category");
        // The intent started by following the link is taken from the shadow's queue and checked by
        // resolving it through the package manager rather than reading getComponent, so an
        // implicit link intent is covered too.
        Intent link = shadowOf(linking).getNextStartedActivity();
        assertEquals(SSJFirstCategoryActivity.class.getName(), linking.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The tree activity is built from that same intent, so it receives whatever the link
        // carried.
        SSJFirstCategoryActivity first = Robolectric.buildActivity(SSJFirstCategoryActivity.class, link).setup().get();
        final ListView tree = (ListView) first.findViewById(R.id.cate_list_view);
        // The tree loads in two steps, top rows and then each row's sub-categories, so the wait
        // needs both; otherwise the cell lookups below could find an empty inner list.
        TestSupport.idleUntil("the category tree (depth 1, then 2)", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return tree.getAdapter().getCount() == 2 && inner(tree, 0).getAdapter().getCount() > 0;
            }
        });
        // With a null convertView, getView inflates a fresh row, so its text reflects the
        // adapter's data now rather than a laid-out child.
        View firstRow = tree.getAdapter().getView(0, null, tree);
        assertEquals("甜品", ((TextView) firstRow.findViewById(R.id.tag_title_text_view)).getText().toString());

        // 甜品's sub-categories, two a row: 蛋糕 (11) and 冰品 (12); a cell opens its category.
        ListView inner = inner(tree, 0);
        // Row 0 of the inner list holds two cells: title_text_view_2 is the right cell (冰品), while
        // view_1, the left cell, opens id 11.
        View cells = inner.getAdapter().getView(0, null, inner);
        assertEquals("冰品", ((TextView) cells.findViewById(R.id.title_text_view_2)).getText().toString());
        cells.findViewById(R.id.view_1).performClick();
        Intent opened = shadowOf(first).getNextStartedActivity();
        assertEquals(SSJSecondCategoryActivity.class.getName(), opened.getComponent().getClassName());
        // A missing extra yields the default 0 and fails the check instead of passing by accident.
        assertEquals(11, opened.getIntExtra("category_id", 0));

        SSJSecondCategoryActivity second = Robolectric.buildActivity(SSJSecondCategoryActivity.class, opened).setup().get();
        final ListView items = (ListView) second.findViewById(R.id.list_view);
        // The same condition is reused after the tag click, so both loads must end with the same
        // three adapter rows.
        BooleanSupplier loaded = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // the gap header and two rows: three singles, then one goods
                return items.getAdapter().getCount() == 3;
            }
        };
        TestSupport.idleUntil("the category's items", loaded);
        // The tags view wraps its buttons in one container; that container's first child is the
        // first tag.
        Button tag = (Button) ((ViewGroup) ((ViewGroup) second.findViewById(R.id.tags_view)).getChildAt(0)).getChildAt(0);
        assertEquals("全部", tag.getText().toString());
        assertTrue("the first tag is selected", tag.isSelected());

        // A tag reloads: the list keeps only its loading row until the page comes.
        tag.performClick();
        // Checked synchronously right after the click and before any idling; after idleUntil the
        // reload would already have refilled the list.
        assertEquals(2, items.getAdapter().getCount());
        TestSupport.idleUntil("the reloaded items", loaded);

        // A single (an own item) opens its order page; a goods item its jump URL.
        View row1 = items.getAdapter().getView(1, null, items);
        row1.findViewById(R.id.cell_layout).performClick();
        assertEquals(SSJCreateOrderActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // cell_layout_2 is the second cell of the goods row, the one whose jump URL is expected.
        items.getAdapter().getView(2, null, items).findViewById(R.id.cell_layout_2).performClick();
        Intent page = shadowOf(second).getNextStartedActivity();
        assertEquals(SSJWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=520000000105", page.getStringExtra(SSJWebViewActivity.KEY_URL));

        // Its button collects.
        SSJCustomImageButton like = (SSJCustomImageButton) row1.findViewById(R.id.single_btn_like);
        assertTrue(!SSJCustomImageButton.isSelected(like));
        like.performClick();
        assertTrue("collected", SSJCustomImageButton.isSelected(like));

        // Back closes the tree.
        first.findViewById(R.id.action_bar_back_btn).performClick();
        assertTrue(first.isFinishing());
    }

    @Test
    public void oddSubCategoriesKeepTheirLastRowOfEachKind() {
        TestSupport.awaitUser();
        SSJFirstCategoryActivity activity = Robolectric.buildActivity(SSJFirstCategoryActivity.class).setup().get();
        ArrayList<SSJCategory> top = new ArrayList<SSJCategory>();
        HashMap<Integer, List<SSJCategory>> sub = new HashMap<Integer, List<SSJCategory>>();
        // type takes 1 and then 3 (step 2), giving parents 100 and 300 with children_type equal to
        // their type, each with three children type*100+1 to 3, e.g. 101, 102, 103.
        for (int type = 1; type <= 3; type += 2) {
            SSJCategory parent = category(type * 100, "上" + type, type);
            top.add(parent);
            List<SSJCategory> children = new ArrayList<SSJCategory>();
            for (int i = 1; i <= 3; i++) {
                children.add(category(type * 100 + i, "下" + i, type));
            }
            sub.put(parent.id, children);
        }
        // A fresh ListView holds the adapter, so the tree shows only these hand-made categories
        // and nothing from the server.
        ListView tree = new ListView(activity);
        tree.setAdapter(new CategoryListAdapter(activity, top, sub));

        // Text-and-picture rows two a cell: three sub-categories make two rows, the last half full.
        ListView pairs = inner(tree, 0);
        assertEquals(2, pairs.getAdapter().getCount());
        View last = pairs.getAdapter().getView(1, null, pairs);
        assertEquals("下3", ((TextView) last.findViewById(R.id.title_text_view_1)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.view_2).getVisibility());

        // Picture rows: two big pictures, then the third; every row type has a recycler slot.
        ListView pictures = inner(tree, 1);
        assertEquals(2, pictures.getAdapter().getCount());
        // ListView's recycler files scrap views by type, so a type at or above getViewTypeCount
        // would break layout.
        assertTrue(pictures.getAdapter().getItemViewType(1) < pictures.getAdapter().getViewTypeCount());
        for (int pass = 0; pass < 2; pass++) {
            // the second pass recycles the rows laid out by the first
            pictures.requestLayout();
            // Both rows fit in a 1080 by 2000 pixel frame, so after the recycling pass the list
            // must still hold exactly two children.
            pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            pictures.layout(0, 0, 1080, 2000);
        }
        assertEquals(2, pictures.getChildCount());
    }

    @Test
    public void tagsViewMadeInCodeShowsAndSelectsItsTagsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made with the one-argument constructor, as from code, so the view gets no layout
        // attributes.
        SSJTagsView tags = new SSJTagsView(activity);
        final List<Object> selected = new ArrayList<Object>();
        // The listener records every object passed to onTagsSelected, in order.
        tags.setViewActionTarget(new SSJTagsView.OnTagsSelectedListener() {
            @Override
            public void onTagsSelected(Object obj) {
                selected.add(obj);
            }
        });
        ArrayList<SSJCategory> categories = new ArrayList<SSJCategory>();
        categories.add(category(0, "全部", 0));
        categories.add(category(12, "冰品", 0));
        // setCategories alone must add both buttons and select the first, with no layout pass or
        // idling; the listener receives that tag's id, the Integer 0.
        tags.setCategories(categories, activity);
        ViewGroup container = (ViewGroup) tags.getChildAt(0);
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(0).isSelected());
        assertEquals(0, selected.get(0));
    }

    @Test
    public void aFailedOrOverlappedLoadLeavesTheNextTreeWhole() throws Exception {
        TestSupport.awaitUser();
        // A category server: 甜品's first answer fails; 零食's answers take three seconds and name
        // their one sub-category after their turn.
        final AtomicInteger sweets = new AtomicInteger();
        final AtomicInteger snacks = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the three-second sleeps overlap other requests instead of queueing
        // them behind one thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/category/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Wrapping the query in & on both sides makes contains match whole parameters:
                // "parent_id=1" becomes "&parent_id=1&", which "&parent_id=11&" does not contain.
                String query = "&" + exchange.getRequestURI().getQuery() + "&";
                String top = "{\"id\":1,\"name\":\"甜品\",\"depth\":1,\"children_type\":1},"
                        + "{\"id\":2,\"name\":\"零食\",\"depth\":1,\"children_type\":1}";
                String body;
                if (query.contains("&parent_id=0&")) {
                    body = "{\"code\":0,\"data\":[" + top + "]}";
                } else if (query.contains("&parent_id=1&")) {
                    // Only the first 甜品 request gets null, sent as a 503 with body "busy"; every
                    // later one returns 蛋糕 with id 11.
                    body = sweets.incrementAndGet() == 1 ? null
                            : "{\"code\":0,\"data\":[{\"id\":11,\"name\":\"蛋糕\",\"depth\":2}]}";
                } else {
                    // Any other parent, here 零食 (id 2), sleeps first and only then increments its
                    // counter, so the child named 第N次 tells which finished answer it is.
                    sleep(3000);
                    body = "{\"code\":0,\"data\":[{\"id\":21,\"name\":\"第" + snacks.incrementAndGet()
                            + "次\",\"depth\":2}]}";
                }
                // The length sent is the UTF-8 byte count, not the character count, as
                // sendResponseHeaders needs for the Chinese text.
                byte[] bytes = (body == null ? "busy" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 503 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("lanatus.api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            SSJFirstCategoryActivity first = Robolectric.buildActivity(SSJFirstCategoryActivity.class).setup().get();
            ListView tree = (ListView) first.findViewById(R.id.cate_list_view);
            // The first load fails for 甜品: its two rows show, without sub-categories.
            TestSupport.idleUntil("零食's first answer", Shop.atLeast(snacks, 1));
            TestSupport.idleFor(300);
            assertEquals(2, tree.getCount());
            assertEquals(0, inner(tree, 0).getAdapter().getCount());

            // Pulled again, the tree shows the answers of that load.
            refresh(first, sweets);
            TestSupport.idleUntil("the second load", subCategory(tree, 1, "第2次"));
            assertEquals("蛋糕", subCategory(tree, 0));

            // A pull while 零食's answer is on its way: the newer load wins, whole.
            refresh(first, sweets);
            TestSupport.idleFor(300);
            refresh(first, sweets);
            TestSupport.idleUntil("the fourth load", subCategory(tree, 1, "第4次"));
            assertEquals("蛋糕", subCategory(tree, 0));
        } finally {
            // stop(0) returns at once without waiting for exchanges still sleeping.
            server.stop(0);
            TestSupport.backend();
        }
    }

    /** Pulls the tree as soon as its frame has settled from the last pull, until 甜品 is asked again. */
    private static void refresh(final SSJFirstCategoryActivity first, final AtomicInteger sweets) {
        // The count before pulling is the baseline; autoRefresh is repeated on every poll until
        // the server has seen a new 甜品 request, so a pull made too early is simply retried.
        final int asked = sweets.get();
        TestSupport.idleUntil("the pull", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                first.refreshView.autoRefresh(true);
                return sweets.get() > asked;
            }
        });
    }

    private static void sleep(long millis) {
        try {
            // The interrupt flag is restored rather than thrown, since handle may only throw
            // IOException; the answer is then sent early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The name of the first sub-category the tree shows under its n-th row, or null. */
    private static String subCategory(ListView tree, int position) {
        ListView inner = inner(tree, position);
        if (inner.getAdapter().getCount() == 0) {
            return null;
        }
        View cells = inner.getAdapter().getView(0, null, inner);
        // title_text_view_1 is the left cell of the first inner row, which holds the first
        // sub-category.
        return ((TextView) cells.findViewById(R.id.title_text_view_1)).getText().toString();
    }

    private static BooleanSupplier subCategory(final ListView tree, final int position, final String name) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // name.equals takes the null returned for an empty inner list as no match.
                return name.equals(subCategory(tree, position));
            }
        };
    }

    private static SSJCategory category(int id, String name, int childrenType) {
        // Only id, name and children_type are set; the adapter and tags view use nothing else from
        // these categories.
        SSJCategory category = new SSJCategory();
        category.id = id;
        category.name = name;
        category.children_type = childrenType;
        return category;
    }

    private static ListView inner(ListView tree, int position) {
        // Inflates a fresh row at that position and returns its nested list, so each call reflects
        // the adapter's data at that moment.
        return (ListView) tree.getAdapter().getView(position, null, tree).findViewById(R.id.list_view);
    }
}
