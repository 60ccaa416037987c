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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

import unnamed.CategoryAdapter2;

/** Issue 9 job 1: the category tree from a page link, then a category's tags and items. */
public class CategoryJobTest extends AppTestCase {

    @Test
    public void treeOpensACategoryWhoseItemsOpenAndCollect() {
        TestSupport.signInNewUser();
        // a page link opens the tree
        SSJWebViewActivity linking = WebPageTest.open("http://app.example/topic.html");
        WebPageTest.follow(linking, "ssj://lanatus?url=category");
        Intent link = shadowOf(linking).getNextStartedActivity();
        assertEquals(SSJFirstCategoryActivity.class.getName(), linking.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SSJFirstCategoryActivity first = Robolectric.buildActivity(SSJFirstCategoryActivity.class, link).setup().get();
        final ListView tree = (ListView) first.findViewById(R.id.cate_list_view);
        TestSupport.idleUntil("the category tree (depth 1, then 2)", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return tree.getAdapter().getCount() == 2 && inner(tree, 0).getAdapter().getCount() > 0;
            }
        });
        View firstRow = tree.getAdapter().getView(0, null, tree);
        assertEquals("甜品", ((TextView) firstRow.findViewById(R.id.tag_title_text_view)).getText().toString());

        // 甜品's sub-categories, two a row: 蛋糕 (11) and 冰品 (12); a cell opens its category.
        ListView inner = inner(tree, 0);
        View cells = inner.getAdapter().getView(0, null, inner);
        assertEquals("冰品", ((TextView) cells.findViewById(R.id.title_text_view_2)).getText().toString());
        cells.findViewById(R.id.view_1).performClick();
        Intent opened = shadowOf(first).getNextStartedActivity();
        assertEquals(SSJSecondCategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, opened.getIntExtra("category_id", 0));

        SSJSecondCategoryActivity second = Robolectric.buildActivity(SSJSecondCategoryActivity.class, opened).setup().get();
        final ListView items = (ListView) second.findViewById(R.id.list_view);
        BooleanSupplier loaded = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // the gap header and two rows: three singles, then one goods
                return items.getAdapter().getCount() == 3;
            }
        };
        TestSupport.idleUntil("the category's items", loaded);
        Button tag = (Button) ((ViewGroup) ((ViewGroup) second.findViewById(R.id.tags_view)).getChildAt(0)).getChildAt(0);
        assertEquals("全部", tag.getText().toString());
        assertTrue("the first tag is selected", tag.isSelected());

        // A tag reloads: the list keeps only its loading row until the page comes.
        tag.performClick();
        assertEquals(2, items.getAdapter().getCount());
        TestSupport.idleUntil("the reloaded items", loaded);

        // A single (an own item) opens its order page; a goods item its jump URL.
        View row1 = items.getAdapter().getView(1, null, items);
        row1.findViewById(R.id.cell_layout).performClick();
        assertEquals(SSJCreateOrderActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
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
        for (int type = 1; type <= 3; type += 2) {
            SSJCategory parent = category(type * 100, "上" + type, type);
            top.add(parent);
            List<SSJCategory> children = new ArrayList<SSJCategory>();
            for (int i = 1; i <= 3; i++) {
                children.add(category(type * 100 + i, "下" + i, type));
            }
            sub.put(parent.id, children);
        }
        ListView tree = new ListView(activity);
        tree.setAdapter(new CategoryAdapter2(activity, top, sub));

        // Text-and-picture rows two a cell: three sub-categories make two rows, the last half full.
        ListView pairs = inner(tree, 0);
        assertEquals(2, pairs.getAdapter().getCount());
        View last = pairs.getAdapter().getView(1, null, pairs);
        assertEquals("下3", ((TextView) last.findViewById(R.id.title_text_view_1)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.view_2).getVisibility());

        // Picture rows: two big pictures, then the third; every row type has a recycler slot.
        ListView pictures = inner(tree, 1);
        assertEquals(2, pictures.getAdapter().getCount());
        assertTrue(pictures.getAdapter().getItemViewType(1) < pictures.getAdapter().getViewTypeCount());
        for (int pass = 0; pass < 2; pass++) {
            // the second pass recycles the rows laid out by the first
            pictures.requestLayout();
            pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            pictures.layout(0, 0, 1080, 2000);
        }
        assertEquals(2, pictures.getChildCount());
    }

    @Test
    public void tagsViewMadeInCodeShowsAndSelectsItsTagsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSJTagsView tags = new SSJTagsView(activity);
        final List<Object> selected = new ArrayList<Object>();
        tags.setViewActionTarget(new SSJTagsView.OnTagsSelectedListener() {
            @Override
            public void onTagsSelected(Object obj) {
                selected.add(obj);
            }
        });
        ArrayList<SSJCategory> categories = new ArrayList<SSJCategory>();
        categories.add(category(0, "全部", 0));
        categories.add(category(12, "冰品", 0));
        tags.setCategories(categories, activity);
        ViewGroup container = (ViewGroup) tags.getChildAt(0);
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(0).isSelected());
        assertEquals(0, selected.get(0));
    }

    private static SSJCategory category(int id, String name, int childrenType) {
        SSJCategory category = new SSJCategory();
        category.id = id;
        category.name = name;
        category.children_type = childrenType;
        return category;
    }

    private static ListView inner(ListView tree, int position) {
        return (ListView) tree.getAdapter().getView(position, null, tree).findViewById(R.id.list_view);
    }
}
