/*
 * Checks the community tab on the main screen. Posts come ten per page, with the default topic
 * above them and a loading row below. Scrolling to that row fetches more until a seeded post shows
 * its author, text, topic, pictures and counts. A row's like and follow buttons change both the
 * row and the server copy read through Feeds. A further test writes a picture, builds an
 * SSJFeedImageWall from three references to it, and counts any descriptors still open on that
 * file.
 */
package net.tortador.lanatus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.model.SSJFeedItem;
import net.tortador.lanatus.model.SSJImage;
import net.tortador.lanatus.view.SSJFeedImageWall;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.FeedListFragment;

/** Issue 5 job 3 (the community tab, paged) and issue 8 job 1 from the list (like, unlike, follow, unfollow). */
public class CommunityTabTest extends AppTestCase {

    @Test
    public void tabShowsPostsWithAuthorTextImagesAndCountsPageByPage() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        for (int i = 0; i < 8; i++) {
            Feeds.publish("第" + i + "条");
        }
        SSJMainActivity main = TestSupport.startMain().get();
        final FeedListFragment tab = Screens.feedTab(main);
        final ListView list = tab.getListView();
        TestSupport.idleUntil("the first page", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Eight new posts are published, so the first page of ten must also hold older
                // posts.
                return Screens.posts(list).size() == 10;
            }
        });
        // The default topic heads the list; a next page is pending.
        assertTrue(list.getAdapter().getItem(0) instanceof View);
        assertTrue(list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof View);
        // Newest comes first, so 第7条, the last of the eight published, leads the posts.
        assertEquals("第7条", Screens.posts(list).get(0).description);

        // Scrolling to the loading row fetches the next page, up to the seeded posts.
        final SSJFeedItem seeded = Feeds.byText("这家碧根果很香");
        while (!Screens.hasPost(list, seeded._id, true).getAsBoolean()) {
            // shown is taken fresh on each pass, so each wait asks for posts beyond what this pass
            // started with.
            final int shown = Screens.posts(list).size();
            list.setSelection(list.getAdapter().getCount() - 1);
            Screens.idle();
            // The fragment's scroll callback is called directly with SCROLL_STATE_IDLE, once the
            // selection is on the last row.
            tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.idleUntil("the next page", new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return Screens.posts(list).size() > shown;
                }
            });
        }
        View row = Screens.row(list, seeded._id);
        assertEquals("阿哲", text(row, R.id.user_title));
        assertEquals("这家碧根果很香", text(row, R.id.desc));
        assertEquals("# 种草好物", text(row, R.id.category));
        assertEquals(View.VISIBLE, row.findViewById(R.id.images).getVisibility());
        // A fresh sign-in has not liked or commented on the seeded post, so both counts read 0.
        assertEquals("0", text(row, R.id.like));
        assertEquals("0", text(row, R.id.comment));
        assertEquals("1件商品相关", text(row, R.id.relate_count));
    }

    @Test
    public void likeAndUnlikeFollowAndUnfollowFromTheList() {
        TestSupport.awaitUser();
        TestSupport.signInNewUser();
        final String id = Feeds.publish("点个赞吧");
        // another reader, who sees the author's follow button
        TestSupport.signInNewUser();
        SSJMainActivity main = TestSupport.startMain().get();
        ListView list = Screens.feedTab(main).getListView();
        TestSupport.idleUntil("the post", Screens.hasPost(list, id, true));

        Button like = (Button) Screens.row(list, id).findViewById(R.id.like);
        // The icon tells the state apart: icon_praise_n when not liked, icon_praise_p when liked.
        assertEquals(R.mipmap.icon_praise_n, Screens.likeIcon(like));
        like.performClick();
        TestSupport.idleUntil("liked", Screens.textIs(like, "1"));
        assertEquals(R.mipmap.icon_praise_p, Screens.likeIcon(like));
        // is_my_like on the server copy confirms the like was stored, not only drawn.
        assertEquals(1, Feeds.byText("点个赞吧").is_my_like);

        like.performClick();
        TestSupport.idleUntil("unliked", Screens.textIs(like, "0"));
        assertEquals(R.mipmap.icon_praise_n, Screens.likeIcon(like));
        assertEquals(0, Feeds.byText("点个赞吧").like_count);

        // issue 16: the row's unfollow, after its follow, unfollows
        Screens.row(list, id).findViewById(R.id.follow).performClick();
        TestSupport.idleUntil("followed", concerned(id, 1));
        // The row is looked up again after the follow, so the unfollow is clicked on the row as it
        // is bound now.
        Screens.row(list, id).findViewById(R.id.unfollow).performClick();
        TestSupport.idleUntil("unfollowed", concerned(id, 0));
    }

    @Test
    public void aWallOfLocalPicturesLeavesNoFileOpen() throws Exception {
        TestSupport.awaitUser();
        // A plain Activity serves only as the Context for the cache dir and the wall.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "wall.png");
        FileOutputStream out = new FileOutputStream(file);
        // The 60×40 PNG is written and closed here, so any descriptor left on the file afterwards
        // belongs to the wall.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<SSJImage> images = new ArrayList<SSJImage>();
        for (int i = 0; i < 3; i++) {
            SSJImage image = new SSJImage();
            // All three images name the same file path, so each load opens the same file.
            image.file_path = file.getPath();
            images.add(image);
        }
        new SSJFeedImageWall(activity).setImages(images);

        int open = 0;
        // Each entry under /proc/self/fd is a symlink to what that descriptor has open, and
        // entries resolving to the picture's canonical path are counted. An entry closed between
        // listing and reading throws IOException and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (file.getCanonicalPath().equals(Files.readSymbolicLink(fd.toPath()).toString())) {
                    open++;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        assertEquals(0, open);
    }

    private static BooleanSupplier concerned(final String id, final int value) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Fetches the post from the server on each poll, so the follow state is checked
                // where it is stored.
                return Feeds.byId(id).is_concerned == value;
            }
        };
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
