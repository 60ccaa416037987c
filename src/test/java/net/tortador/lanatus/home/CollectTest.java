/*
 * Robolectric tests of collecting. They click a topic cell's collect button, a topic page's
 * collect box and a product list's collect button, then check the model fields, the button text or
 * state, the broadcasts recorded by Collections.listen and what Collections.collected reads back
 * from the backend. Each broadcast is recorded as "type:id:liked", so "1:1:true" means type 1, id
 * 1, collected. The third test clicks as the tourist and expects the sign-in screen and no change.
 * listen() is called before the first click in each collecting test, because a local receiver only
 * records broadcasts sent after it is registered.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJSecondCategoryActivity;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJCustomImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 7, job 4: collecting and uncollecting a topic, a single and goods. */
public class CollectTest extends AppTestCase {

    @Test
    public void topicCollectFlipsFlagAndCountAndTellsTheOtherScreens() {
        SSJMainActivity main = TestSupport.startMain().get();
        final ListView list = (ListView) main.findViewById(R.id.topiclist);
        // The first five topics are the tourist's; the first one is kept so the reload after
        // sign-in can be told apart from this list.
        TestSupport.idleUntil("the tourist's topics", Screens.topicCount(list, 5));
        final SSJTopic touristsFirst = Screens.topics(list).get(0);
        TestSupport.signInNewUser();
        // The new user (Flag1) reloads the list.
        TestSupport.idleUntil("the topics for the signed-in user", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Compares by reference, so the condition holds once the first entry is a
                // different object from the tourist's, even though the list still has five
                // entries.
                return Screens.topics(list).size() == 5 && Screens.topics(list).get(0) != touristsFirst;
            }
        });
        // Registered before the clicks, so each broadcast they cause is appended to sent in order
        // of arrival.
        List<String> sent = Collections.listen();
        SSJTopic topic = Screens.topics(list).get(0);
        // Kept to check that the count rises by one on collect and comes back to this value on
        // uncollect.
        long count = topic.topic_collected_times;

        final Button button = likeButton(list, 0);
        // The flag, count and label are asserted before any idling, so the click must change them
        // at once; only the broadcast is waited for.
        button.performClick();
        assertEquals(1, topic.is_my_collection);
        assertEquals(count + 1, topic.topic_collected_times);
        // The label is the new count, a space and the collect word; for example, a count of 3
        // reads "4 收藏".
        assertEquals((count + 1) + " 收藏", button.getText().toString());
        // size(sent, 1) holds once at least one broadcast has been recorded.
        TestSupport.idleUntil("the collect broadcast", size(sent, 1));
        assertEquals("1:1:true", sent.get(0));
        // The backend's topic collection then holds exactly this one topic, "1:1".
        assertEquals(Arrays.asList("1:1"), Collections.collected(true));

        button.performClick();
        assertEquals(0, topic.is_my_collection);
        assertEquals(count, topic.topic_collected_times);
        TestSupport.idleUntil("the uncollect broadcast", size(sent, 2));
        assertEquals("1:1:false", sent.get(1));
        // After uncollecting, the backend's topic collection is empty again.
        assertTrue(Collections.collected(true).isEmpty());
    }

    /**
     * Collects a single from a topic page, then collects and uncollects goods in a category's
     * product list, checking each broadcast and the backend's non-topic collection.
     */
    @Test
    public void singleAndGoodsCollectFlipTheirButtons() {
        TestSupport.startMain();
        TestSupport.signInNewUser();
        List<String> sent = Collections.listen();

        // A single: the collect box of a topic page.
        SSJTopic topic = new SSJTopic();
        // Only topic_id is set on the topic handed to the page.
        topic.topic_id = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJTopicThumbActivity.class)
                .putExtra(SSJTopicThumbActivity.TOPIC_KEY, topic);
        final SSJTopicThumbActivity page = Robolectric.buildActivity(SSJTopicThumbActivity.class, intent).setup().get();
        TestSupport.idleUntil("the item pages", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return page.findViewById(R.id.collect_button) != null;
            }
        });
        CheckBox box = (CheckBox) page.findViewById(R.id.collect_button);
        // The label before the click; the test only requires that the click changes it, not any
        // exact text.
        String before = box.getText().toString();
        box.performClick();
        TestSupport.idleUntil("the single's broadcast", size(sent, 1));
        // Type 2, id 1, collected.
        assertEquals("2:1:true", sent.get(0));
        assertTrue(box.isChecked());
        assertFalse(before.equals(box.getText().toString()));

        // Goods: the collect button of a category's product list (single 4, then goods 1 and 3).
        Intent category = new Intent(RuntimeEnvironment.getApplication(), SSJSecondCategoryActivity.class)
                .putExtra(SSJSecondCategoryActivity.KEY_CATEGORY_ID, 22);
        final SSJSecondCategoryActivity products = Robolectric.buildActivity(SSJSecondCategoryActivity.class, category).setup().get();
        final ListView list = (ListView) products.findViewById(R.id.list_view);
        // The product list's collect button is matched by this tag; findViewWithTag compares with
        // equals, so this boxed Integer must equal the tag the adapter sets.
        final Object goodsTag = SSJEnum.RequestCode.Code100k + 1;
        TestSupport.idleUntil("the products", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.findViewWithTag(goodsTag) != null;
            }
        });
        SSJCustomImageButton like = (SSJCustomImageButton) list.findViewWithTag(goodsTag);
        like.performClick();
        // The selected state is read through the button class's static isSelected, not
        // View.isSelected.
        assertTrue(SSJCustomImageButton.isSelected(like));
        TestSupport.idleUntil("the goods' broadcast", size(sent, 2));
        assertEquals("3:1:true", sent.get(1));
        // The non-topic collection lists the goods first and then the single collected earlier on
        // the topic page: "3:1", then "2:1".
        assertEquals(Arrays.asList("3:1", "2:1"), Collections.collected(false));

        like.performClick();
        assertFalse(SSJCustomImageButton.isSelected(like));
        TestSupport.idleUntil("the goods' uncollect broadcast", size(sent, 3));
        assertEquals("3:1:false", sent.get(2));
        // Only the single stays after the goods are uncollected.
        assertEquals(Arrays.asList("2:1"), Collections.collected(false));
    }

    /**
     * As the tourist, a collect click must open the sign-in screen and leave the topic's flag and
     * count as they were.
     */
    @Test
    public void touristIsSentToSignInBeforeCollecting() {
        SSJMainActivity main = TestSupport.startMain().get();
        ListView list = (ListView) main.findViewById(R.id.topiclist);
        TestSupport.idleUntil("the topics", Screens.topicCount(list, 5));
        SSJTopic topic = Screens.topics(list).get(0);
        long count = topic.topic_collected_times;

        likeButton(list, 0).performClick();
        // Advances the main looper by 400 ms so that any delayed start of the next activity has
        // run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = Screens.nextStarted(main);
        assertEquals(SSJAuthActivity.class.getName(), next.getComponent().getClassName());
        // The reason extra is read with a default of 0, so a missing extra passes only if Primary
        // is itself 0.
        assertEquals(SSJEnum.AuthScene.Primary, next.getIntExtra("reason", 0));
        assertEquals(0, topic.is_my_collection);
        assertEquals(count, topic.topic_collected_times);
    }

    /** The collect button of the topic cell at an adapter position (the tag the adapter sets). */
    private static Button likeButton(ListView list, int position) {
        // Only cells currently laid out as children are searched; a position out of view gives
        // null and fails the assertion below.
        Button button = (Button) list.findViewWithTag(SSJEnum.ViewTag.LIKE_BUTTON + position);
        assertTrue("collect button in view", button != null);
        return button;
    }

    /**
     * Uses >= rather than ==, so an extra broadcast still ends the wait; the indexed assertions
     * then check the content.
     */
    private static BooleanSupplier size(final List<String> list, final int size) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.size() >= size;
            }
        };
    }
}
