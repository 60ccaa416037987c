/*
 * Runs the post editor end to end under Robolectric and checks what it publishes and what it
 * refuses. Each test builds SSJFeedEditorActivity and hands it picker, topic and goods results
 * through shadowOf(editor).receiveResult. It then presses the action bar's right item with
 * onRightItemClick and reads back what the server holds through Feeds, or what the editor shows.
 * Asynchronous work is waited on with TestSupport.idleUntil and a BooleanSupplier condition.
 * topic() supplies a selectable topic parsed with Gson, and png() supplies a real picture file on
 * disk.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJAddGoodsActivity;
import net.tortador.lanatus.activity.SSJAuthActivity;
import net.tortador.lanatus.activity.SSJFeedEditorActivity;
import net.tortador.lanatus.activity.SSJFeedTopicSelector;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJFeedTopic;
import net.tortador.lanatus.model.SSJGoods;
import net.tortador.lanatus.view.SSJActionBar;
import net.tortador.lanatus.view.SSJImageWall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import unnamed.TopicAdapter;

/** Issue 8 job 6: publishing a post, and what the editor refuses. */
public class FeedEditorTest extends AppTestCase {

    @Test
    public void aPostWithImageTopicAndGoodsIsUploadedPublishedAndReloadsTheFeed() throws Exception {
        // Main is started before the editor so that its feed list can be checked at the end for
        // the new post.
        SSJMainActivity main = TestSupport.startMain().get();
        ListView feed = Screens.feedTab(main).getListView();
        // setup() takes the editor through create, start and resume, and the editor opens the
        // image selector straight away; that request is read below as the next started activity.
        ActivityController<SSJFeedEditorActivity> controller = Robolectric.buildActivity(SSJFeedEditorActivity.class).setup();
        SSJFeedEditorActivity editor = controller.get();

        // The image selector opens first.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be asked for at most 9 pictures; 0 is only the fallback when the extra
        // is absent, so a missing extra fails here.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(png());
        // Pausing before receiveResult and resuming after makes the editor go through the same
        // pause and return it would see when the picker covers it.
        controller.pause();
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        controller.resume();

        // A topic from the topic list.
        editor.findViewById(R.id.topic_cell).performClick();
        Intent topicIntent = shadowOf(editor).getNextStartedActivity();
        controller.pause();
        // The selector is built from the editor's own intent, so it runs with whatever extras the
        // editor put there.
        SSJFeedTopicSelector selector = Robolectric.buildActivity(SSJFeedTopicSelector.class, topicIntent).setup().get();
        final ListView topics = (ListView) selector.findViewById(R.id.list_view);
        // Waits until the topic list has loaded; the backend gives this selector 3 topics.
        TestSupport.idleUntil("the topics", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return topics.getAdapter().getCount() == 3;
            }
        });
        // Row position 1 is picked, and the assertion further down expects this post to carry
        // post_topic 2.
        topics.performItemClick(null, 1, 1);
        // Picking a row finishes the selector with its result set, and that result intent is
        // passed back to the editor unchanged.
        assertTrue(selector.isFinishing());
        shadowOf(editor).receiveResult(topicIntent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        controller.resume();

        // Goods through the add-goods screen.
        editor.findViewById(R.id.goods_cell).performClick();
        Intent addIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SSJAddGoodsActivity.class.getName(), addIntent.getComponent().getClassName());
        controller.pause();
        // pasteLink drives the add-goods screen with a pasted item link and returns the result
        // intent; the id in the link comes back as auction_id below.
        Intent goods = AddGoodsTest.pasteLink(Robolectric.buildActivity(SSJAddGoodsActivity.class, addIntent).setup(),
                "https://item.taobao.com/item.htm?id=520000000102");
        shadowOf(editor).receiveResult(addIntent, Activity.RESULT_OK, goods);
        controller.resume();
        ((EditText) editor.findViewById(R.id.content)).setText("今天的新帖子");

        // A tourist is sent to sign in first.
        editor.onRightItemClick(null);
        // The user is still a tourist, so the press starts sign-in instead of publishing; 400 ms
        // of looper time lets any delayed step run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(SSJAuthActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        TestSupport.signInNewUser();

        // After sign-in the same press publishes for real, and the editor finishes once publishing
        // succeeds.
        editor.onRightItemClick(null);
        TestSupport.idleUntil("published", Screens.finishing(editor));
        // byText reads every page of posts, so it finds the post wherever the server lists it.
        SSJFeedItem post = Feeds.byText("今天的新帖子");
        // One picture, one goods item and topic 2 must all reach the server, which shows that each
        // of the three injected results was kept.
        assertEquals(2, post.post_topic);
        assertEquals(1, post.getImages().size());
        assertEquals(1, post.open_iid_count);
        assertEquals("520000000102", post.getGoodses().get(0).auction_id);
        // The new id must show up in main's feed list, which means the feed reloaded after
        // publishing.
        TestSupport.idleUntil("the feed reloaded", Screens.hasPost(feed, post._id, true));
    }

    @Test
    public void publishIsRefusedWithoutATopicAndWithoutContent() {
        // The user must exist and be signed in first; otherwise the press would open sign-in
        // instead of running the checks.
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        SSJFeedEditorActivity editor = Robolectric.buildActivity(SSJFeedEditorActivity.class).setup().get();
        // Consumes the image-selector request the editor makes on creation, so that later
        // getNextStartedActivity calls return the topic selector.
        shadowOf(editor).getNextStartedActivity();
        Button publish = ((SSJActionBar) editor.findViewById(R.id.ssj_action_bar)).getRightTextItem();
        // The newest post id before any press; if it is unchanged at the end, nothing was
        // published.
        String newest = Feeds.all().get(0)._id;

        ((EditText) editor.findViewById(R.id.content)).setText("没有话题");
        editor.onRightItemClick(null);
        // Text without a topic is refused with a toast, and the publish text stays at the dimmed
        // white_50 colour.
        assertEquals("请选择一个话题", ShadowToast.getTextOfLatestToast());
        assertEquals(editor.getResources().getColor(R.color.white_50), publish.getCurrentTextColor());

        // With a topic but no text, image or goods, nothing is sent.
        ((EditText) editor.findViewById(R.id.content)).setText("");
        editor.findViewById(R.id.topic_cell).performClick();
        Intent topicIntent = shadowOf(editor).getNextStartedActivity();
        // The topic is handed over directly as the result extra, without running the selector.
        shadowOf(editor).receiveResult(topicIntent, Activity.RESULT_OK, new Intent().putExtra("select_result", topic()));
        // Clearing old toasts makes the null check below see only toasts from this press.
        ShadowToast.reset();
        editor.onRightItemClick(null);
        // Gives 500 ms of main-looper time, so any delayed upload or toast would already have
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(editor.getResources().getColor(R.color.white_50), publish.getCurrentTextColor());
        assertEquals(newest, Feeds.all().get(0)._id);

        ((EditText) editor.findViewById(R.id.content)).setText("有话题了");
        // A topic plus text is enough to bring the publish text back to full white, and it changes
        // as soon as the content is set.
        assertEquals(editor.getResources().getColor(R.color.white), publish.getCurrentTextColor());
    }

    @Test
    public void goodsWithoutPicturesGetThemFromTheItemDetail() {
        TestSupport.awaitUser();
        // No sign-in is needed here, because the pictures appear on the wall before anything is
        // published.
        SSJFeedEditorActivity editor = Robolectric.buildActivity(SSJFeedEditorActivity.class).setup().get();
        shadowOf(editor).getNextStartedActivity();
        final SSJImageWall images = (SSJImageWall) editor.findViewById(R.id.image_wall);
        // Goods with neither pictures nor an item to ask about leave the wall empty.
        editor.findViewById(R.id.goods_cell).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("select_result", new SSJGoods()));
        // count walks the whole wall, so SSJWallImage views are found at any depth.
        assertEquals(0, Screens.count(images, SSJImageWall.SSJWallImage.class));

        editor.findViewById(R.id.goods_cell).performClick();
        Intent addIntent = shadowOf(editor).getNextStartedActivity();
        SSJGoods goods = new SSJGoods();
        // Only auction_id is set, with no pictures, so the editor has to fetch the pictures
        // itself.
        goods.auction_id = "520000000101";
        shadowOf(editor).receiveResult(addIntent, Activity.RESULT_OK, new Intent().putExtra("select_result", goods));

        // tae/item_detail_v2 gives the two pictures, which fill the empty image wall.
        TestSupport.idleUntil("the goods pictures", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Exactly 2 wall images are needed, matching the two pictures the detail call
                // returns.
                return Screens.count(images, SSJImageWall.SSJWallImage.class) == 2;
            }
        });
    }

    @Test
    public void topicRowsOfAnEarlierSelectorKeepInflatingWithThatSelector() {
        TestSupport.awaitUser();
        SSJFeedTopicSelector first = Robolectric.buildActivity(SSJFeedTopicSelector.class).setup().get();
        // The adapter takes the first selector as its context and inflater and holds a single
        // topic.
        TopicAdapter adapter = new TopicAdapter(first, first.getLayoutInflater(), new ArrayList<Object>(Arrays.asList(topic())));
        // A second selector makes an adapter of its own.
        Robolectric.buildActivity(SSJFeedTopicSelector.class).setup();
        // getView with a null convertView inflates a new row, and that row's context must still be
        // the first selector, not the newer one.
        assertSame(first, adapter.getView(0, null, null).getContext());
    }

    @Test
    public void aPictureThatCannotBeReadIsLeftOutOfThePost() throws Exception {
        // As on the phone, a file that holds no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        SSJFeedEditorActivity editor = Robolectric.buildActivity(SSJFeedEditorActivity.class).setup().get();
        // The first picked file is empty.
        ArrayList<String> paths = new ArrayList<String>();
        // createTempFile makes an empty file, which fails to decode once invalid image data is not
        // allowed.
        paths.add(File.createTempFile("picked", ".jpg").getAbsolutePath());
        paths.add(png());
        // Both paths come back as the picker's result, with the empty file first.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        editor.findViewById(R.id.topic_cell).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("select_result", topic()));
        ((EditText) editor.findViewById(R.id.content)).setText("一张读不出的图");

        editor.onRightItemClick(null);
        TestSupport.idleUntil("published", Screens.finishing(editor));
        // Only the png reaches the post; the unreadable file is dropped instead of stopping the
        // publish.
        assertEquals(1, Feeds.byText("一张读不出的图").getImages().size());
    }

    /**
     * Topic id 1 with can_be_selected set to 1; it is used wherever a topic is handed to the
     * editor without the selector.
     */
    private static SSJFeedTopic topic() {
        return new Gson().fromJson("{\"id\":1,\"title\":\"晒晒早餐\",\"description\":\"今天早上吃了什么\","
                + "\"can_be_selected\":1}", SSJFeedTopic.class);
    }

    /** A small picture file, as the image selector would return it. */
    private static String png() throws Exception {
        // Makes a 64 by 48 RGB image, writes it as PNG to a temp file so it decodes like a real
        // photo, and returns the file's absolute path.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Columns 0 to 31 get one colour and columns 32 to 63 get the other, so the image
                // is not a single flat colour.
                image.setRGB(x, y, x < 32 ? 0xe63946 : 0x2a9d8f);
            }
        }
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }
}
