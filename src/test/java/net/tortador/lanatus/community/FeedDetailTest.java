/*
 * Covers the post detail screen: showing a post opened by id or by its JSON, opening its pictures,
 * goods and author, liking, following, deleting one's own post and reporting another's. Each test
 * builds SSJFeedDetailActivity from an Intent and checks the Intents it starts through the shadow.
 * Server state is read back through Feeds after each change. The open helper waits until the
 * post's text is shown, and toast turns the latest toast text into a wait condition. Both helpers
 * are also used by CommentTest.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJFeedDetailActivity;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJUserActivity;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.view.SSJImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8 jobs 3, 1, 2 and 5 on the post detail: the post, like, follow, delete and report. */
public class FeedDetailTest extends AppTestCase {

    @Test
    public void detailByIdShowsImagesTextGoodsAndAuthor() {
        TestSupport.awaitUser();
        SSJFeedItem post = Feeds.byText("这家碧根果很香");
        Intent intent = new Intent().putExtra("feed_id", post._id);
        final SSJFeedDetailActivity detail = Robolectric.buildActivity(SSJFeedDetailActivity.class, intent).setup().get();
        // The menu before the post has arrived does nothing.
        detail.onRightItemClick(null);

        final TextView content = (TextView) detail.findViewById(R.id.content_cell);
        // The content cell fills only after the post arrives, so its text marks the end of
        // loading.
        TestSupport.idleUntil("the post", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "这家碧根果很香".equals(content.getText().toString());
            }
        });
        FancyCoverFlow flow = (FancyCoverFlow) detail.findViewById(R.id.page_flow);
        // The cover flow reports 100 times the picture count, giving 200 for two pictures.
        // Position 101 opens the pager at pos 1, since 101 mod 2 = 1.
        assertEquals(2 * 100, flow.getAdapter().getCount());
        // Before any move, the page label reads 1 of 2.
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.page_control)).getText().toString());
        flow.performItemClick(null, 101, 101);
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(SSJImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("pos", -1));

        LinearLayout goods = (LinearLayout) detail.findViewById(R.id.goods_list);
        // One goods row is shown, and its action_btn opens the goods with ACTION_VIEW.
        assertEquals(1, goods.getChildCount());
        goods.getChildAt(0).findViewById(R.id.action_btn).performClick();
        Intent taobao = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());

        assertEquals(post.nickname, ((TextView) detail.findViewById(R.id.nick_name_text_view)).getText().toString());
        detail.findViewById(R.id.head_image_view).performClick();
        Intent user = shadowOf(detail).getNextStartedActivity();
        assertEquals(SSJUserActivity.class.getName(), user.getComponent().getClassName());

        // Opened with the post itself, the screen shows it before asking for it.
        Intent withPost = new Intent().putExtra("feed", new Gson().toJson(post));
        // Only create() runs and there is no idle, so the header's text can come only from the
        // JSON in the feed extra. The header is the adapter's first item, a View.
        SSJFeedDetailActivity shown = Robolectric.buildActivity(SSJFeedDetailActivity.class, withPost).create().get();
        View header = (View) ((ListView) shown.findViewById(R.id.list_view)).getAdapter().getItem(0);
        assertEquals("这家碧根果很香", ((TextView) header.findViewById(R.id.content_cell)).getText().toString());
    }

    @Test
    public void likeAndUnlikeFromTheDetailChangeCountAndIcon() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        SSJFeedDetailActivity detail = open(Feeds.byText("冰淇淋机终于到了"));
        Button like = (Button) detail.findViewById(R.id.like_btn);
        // The starting count is read from the button, so the test holds whatever likes the seeded
        // post already has.
        final int before = Integer.parseInt(like.getText().toString());
        assertEquals(R.mipmap.icon_praise_n, Screens.likeIcon(like));

        like.performClick();
        TestSupport.idleUntil("liked", Screens.textIs(like, "" + (before + 1)));
        assertEquals(R.mipmap.icon_praise_p, Screens.likeIcon(like));
        like.performClick();
        TestSupport.idleUntil("unliked", Screens.textIs(like, "" + before));
        assertEquals(R.mipmap.icon_praise_n, Screens.likeIcon(like));
    }

    @Test
    public void followAndUnfollowTheAuthor() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        SSJFeedDetailActivity detail = open(Feeds.byText("吐司配溏心蛋"));
        View follow = detail.findViewById(R.id.follow_button);
        View unfollow = detail.findViewById(R.id.unfollow_button);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        TestSupport.idleUntil("followed", toast("关注成功"));
        // After following, unfollow shows and follow turns INVISIBLE, and the server copy's
        // is_concerned becomes 1.
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        assertEquals(View.INVISIBLE, follow.getVisibility());
        assertEquals(1, Feeds.byText("吐司配溏心蛋").is_concerned);

        unfollow.performClick();
        TestSupport.idleUntil("unfollowed", toast("取消关注"));
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(0, Feeds.byText("吐司配溏心蛋").is_concerned);
    }

    @Test
    public void deletingOwnPostTellsTheFeedListWhichDropsIt() {
        SSJMainActivity main = TestSupport.startMain().get();
        TestSupport.signInNewUser();
        String id = Feeds.publish("马上删掉");
        ListView list = Screens.feedTab(main).getListView();
        // reloadList brings the newly published post into the tab, which was started before it
        // existed.
        Screens.feedTab(main).reloadList();
        TestSupport.idleUntil("the post in the list", Screens.hasPost(list, id, true));

        SSJFeedDetailActivity detail = open(Feeds.byId(id));
        // On one's own post, item 1 of the right-hand menu is 删除. Choosing it raises a confirm
        // dialog, whose positive button carries out the delete.
        detail.onRightItemClick(null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("the detail to close", Screens.finishing(detail));
        // No reload is called after the delete, so the tab is expected to drop the post on its own
        // once the detail has finished.
        TestSupport.idleUntil("the post to leave the list", Screens.hasPost(list, id, false));
        // Feeds.byId is expected to return null once the post is gone.
        assertEquals(null, Feeds.byId(id));
    }

    @Test
    public void reportingAnotherUsersPost() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        SSJFeedDetailActivity detail = open(Feeds.byText("吐司配溏心蛋"));
        detail.onRightItemClick(null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // On another user's post, item 1 is 举报 instead. Reporting leaves the screen open.
        assertEquals("举报", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(1);
        TestSupport.idleUntil("the report", toast("您的举报已成功受理"));
        assertFalse(detail.isFinishing());
    }

    /** The detail opened with the post's id, once the post has arrived. */
    static SSJFeedDetailActivity open(SSJFeedItem post) {
        Intent intent = new Intent().putExtra("feed_id", post._id);
        SSJFeedDetailActivity detail = Robolectric.buildActivity(SSJFeedDetailActivity.class, intent).setup().get();
        // Waits until the content cell shows the post's description, then idles once more for work
        // queued behind it.
        TestSupport.idleUntil("the post details", Screens.textIs(
                (TextView) detail.findViewById(R.id.content_cell), post.description));
        Screens.idle();
        return detail;
    }

    static BooleanSupplier toast(final String text) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Only the latest toast's text is compared, on each poll.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
