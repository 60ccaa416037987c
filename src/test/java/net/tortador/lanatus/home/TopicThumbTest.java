/*
 * Tests of the picture topic screen and its adapters. The first test opens a topic by id and moves
 * through its flip pages with simulated drags. It checks the tips, the share sheet, the
 * recommender name and the comment counts, then opens a hot topic from the last page. The other
 * two tests build TopicDetailAdapter and HotTopicGridAdapter directly and reuse one page or cell
 * for a second position, checking that nothing of the first position stays. currentPage takes the
 * child whose Y translation is 0, and flipUp feeds the flip view one touch gesture and then runs
 * the main looper for 400 ms.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.model.SSJSingle;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.model.SSJUser;
import net.tortador.lanatus.view.SSJFlipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.DisplayUtils;
import unnamed.HotTopicGridAdapter;
import unnamed.TopicDetailAdapter;

/** Issue 7, job 2: a picture topic's pages (recommender, comments), its hot topics and its share sheet. */
public class TopicThumbTest extends AppTestCase {

    @Test
    public void topicPagesEndInHotTopicsThatOpenTheirOwnPages() {
        TestSupport.startMain();
        SSJTopic topic = new SSJTopic();
        topic.topic_id = 1;
        // The topic's toString must end with the flag URLs field, printed as null when unset.
        assertTrue(topic.toString().endsWith("topic_flag_urls=null}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJTopicThumbActivity.class)
                .putExtra(SSJTopicThumbActivity.TOPIC_KEY, topic);
        final SSJTopicThumbActivity screen = Robolectric.buildActivity(SSJTopicThumbActivity.class, intent).setup().get();
        final SSJFlipView flip = (SSJFlipView) screen.findViewById(R.id.flip_view);
        TestSupport.idleUntil("the item pages", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The loading view going GONE is taken as the sign that the item pages are built.
                return screen.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        // Two items, then the hot page.
        assertEquals("芒果冰沙", ((TextView) currentPage(flip).findViewById(R.id.title_text_view)).getText().toString());

        // The first-time tip takes two taps.
        screen.findViewById(R.id.tip_view_1).performClick();
        // The second tap, on the second tip view, hides it.
        screen.findViewById(R.id.tip_view_2).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tip_view_2).getVisibility());

        // share_button sits on the current page, while the share sheet it shows belongs to the
        // screen.
        currentPage(flip).findViewById(R.id.share_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shareView).getVisibility());

        // Each item shows its recommender, and the comments of its post.
        assertEquals("小满", text(currentPage(flip), R.id.nick_name_text_view));
        // The first item has no comments; after one flip, the second item shows one comment and
        // its first commenter's text.
        assertEquals("0 评论", text(currentPage(flip), R.id.comment_button));
        flipUp(flip);
        assertEquals("1 评论", text(currentPage(flip), R.id.comment_button));
        assertEquals("阿哲：“看着就好吃”", text(currentPage(flip), R.id.daren_head_text_view_1));
        // A second flip passes the two items and reaches the hot page.
        flipUp(flip);
        final GridView hot = (GridView) currentPage(flip).findViewById(R.id.grid_view);
        // Hot topics 2 and 5 (not this one), then the "all topics" cell.
        TestSupport.idleUntil("the hot topics", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return hot.getAdapter().getCount() == 3;
            }
        });
        // Clicks position 0 with a null view; the first hot cell must open a new topic screen for
        // topic 2.
        hot.performItemClick(null, 0, 0);
        Intent next = Screens.nextStarted(screen);
        assertEquals(SSJTopicThumbActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((SSJTopic) next.getSerializableExtra(SSJTopicThumbActivity.TOPIC_KEY)).topic_id);
    }

    /**
     * Binds single 1 into a new page, then binds single 2 into that same page, as a recycling list
     * does, and checks that nothing of single 1 remains.
     */
    @Test
    public void recycledItemPageLeavesTheSingleItShowedBefore() {
        TestSupport.startMain();
        TestSupport.signInNewUser();
        // Started without a topic extra; here the screen only serves as the context and the parent
        // view.
        SSJTopicThumbActivity screen = Robolectric.buildActivity(SSJTopicThumbActivity.class).setup().get();
        SSJSingle collected = new SSJSingle();
        collected.item_id = 1;
        collected.is_my_collection = 1;
        collected.item_img_urls = "a.png";
        SSJUser recommender = new SSJUser(RuntimeEnvironment.getApplication());
        recommender.nickname = "小满";
        collected.daren_list = new ArrayList<SSJUser>(Arrays.asList(recommender));
        SSJSingle other = new SSJSingle();
        other.item_id = 2;
        other.item_img_urls = "b.png";
        TopicDetailAdapter adapter = new TopicDetailAdapter(screen, new SSJTopic(),
                new ArrayList<SSJSingle>(Arrays.asList(collected, other)), new ArrayList<SSJTopic>());
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.flip_view);

        View page = adapter.getView(0, null, parent);
        // The returned view is ignored and the assertions read page, so the adapter must rebind
        // into the view it was given.
        adapter.getView(1, page, parent);
        // Rebinding must not touch the model: the collected single keeps its flag while the page's
        // box shows the other single's unchecked state.
        assertEquals(1, collected.is_my_collection);
        assertEquals(false, ((CheckBox) page.findViewById(R.id.collect_button)).isChecked());
        // The other single has no recommender: no name, and its avatar opens no one's page.
        assertEquals("", text(page, R.id.nick_name_text_view));
        page.findViewById(R.id.head_image_view).performClick();
        // A null next intent means the avatar click started nothing.
        assertNull(Screens.nextStarted(screen));
    }

    /**
     * Position 0 places the image 10 dp from the left and position 1 places it at 2 dp; the
     * position after the two topics, the last cell, has no item.
     */
    @Test
    public void hotTopicCellsTakeTheColumnOfTheirPositionAndTheLastCellHasNoTopic() {
        TestSupport.startMain();
        SSJTopicThumbActivity screen = Robolectric.buildActivity(SSJTopicThumbActivity.class).setup().get();
        HotTopicGridAdapter adapter = new HotTopicGridAdapter(screen, new ArrayList<SSJTopic>(Arrays.asList(new SSJTopic(), new SSJTopic())));
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.flip_view);

        View cell = adapter.getView(0, null, parent);
        View image = cell.findViewById(R.id.image_view);
        // A delta of 0 demands the exact pixel value.
        assertEquals(DisplayUtils.dpToPx(screen, 10.0F), image.getX(), 0);
        // Reuses the cell for position 1; image still refers to the view inside that cell.
        adapter.getView(1, cell, parent);
        assertEquals(DisplayUtils.dpToPx(screen, 2.0F), image.getX(), 0);
        // Position 2 is the extra cell after the two topics, and getItem returns null there.
        assertNull(adapter.getItem(2));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page lying in the flip view's place. */
    private static View currentPage(ViewGroup flip) {
        for (int i = 0; i < flip.getChildCount(); i++) {
            // An exact float comparison: only the settled page sits at a Y translation of 0.
            if (flip.getChildAt(i).getTranslationY() == 0) {
                return flip.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    /** Drags the page up by half the view and lets it settle on the next page. */
    private static void flipUp(View flip) {
        // x is the horizontal middle, and the drag starts at 80% of the height.
        float x = flip.getWidth() / 2f;
        float from = flip.getHeight() * 0.8f;
        // All events share one down time, so they form a single gesture; the moves come at 20 ms
        // steps and the up at 120 ms.
        long down = SystemClock.uptimeMillis();
        flip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Five moves of 10% each; with a height of 1000 px the touch goes 700, 600, 500, 400, 300,
        // and the up at 300 completes a 500 px drag.
        for (int step = 1; step <= 5; step++) {
            flip.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    from - step * flip.getHeight() * 0.1f, 0));
        }
        flip.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x,
                from - flip.getHeight() * 0.5f, 0));
        // Lets the settle run on the main looper so that currentPage finds the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
