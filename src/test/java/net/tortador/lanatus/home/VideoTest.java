/*
 * Tests the video topic screen. Robolectric's ShadowMediaPlayer is given media info for the
 * topic's video URL on the test backend, so that playback can start. The first test then checks
 * the titles, the pause and play drawables, a seek, choosing items in the goods chooser, the order
 * and view intents, and the comment count. The second test opens an unknown topic id, waits for
 * the error toast, opens the more menu and sends a collect change to the screen that has no topic.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJCreateOrderActivity;
import net.tortador.lanatus.activity.SSJVideoActivity;
import net.tortador.lanatus.core.SSJEnum;
import net.tortador.lanatus.model.SSJOrderGoods;
import net.tortador.lanatus.view.SSJVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.CollectNotifier;

/**
 * Issue 7, job 3: a video topic plays, pauses, its goods chooser opens the chosen item (an own item
 * to the order screen, a guide item's detail to its Taobao page), and the first item's comments load.
 */
public class VideoTest extends AppTestCase {

    @Test
    public void videoPlaysAndPausesAndTheChosenItemIsBought() {
        TestSupport.startMain();
        // MediaInfo takes a duration of 3000000 ms, which is 50 minutes, and a preparation delay
        // of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.backend().baseUrl() + "files/video-5.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJVideoActivity.class)
                .putExtra(SSJVideoActivity.KEY_TOPIC_ID, 5L);
        final SSJVideoActivity screen = Robolectric.buildActivity(SSJVideoActivity.class, intent).setup().get();
        final TextView title = (TextView) screen.findViewById(R.id.detail_title_text_view);
        TestSupport.idleUntil("the topic and its items", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The detail title is checked here, before the chooser changes it to the chosen
                // item.
                return "抹茶蛋糕".equals(title.getText().toString());
            }
        });
        assertEquals("视频：三分钟蛋包饭", ((TextView) screen.findViewById(R.id.topic_title)).getText().toString());

        // The topic starts playing; the button pauses and plays again.
        SSJVideoView video = (SSJVideoView) screen.findViewById(R.id.video_frame);
        final ImageView button = SSJVideoView.getStartPauseButton(video);
        TestSupport.idleUntil("playback", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Playback counts as started once the progress bar is no longer VISIBLE.
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        button.performClick();
        // After the first click the button shows the play icon, so the video is paused; the
        // drawable's source resource is read through its shadow.
        assertEquals(R.mipmap.icon_video_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.mipmap.icon_video_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Dragging the seek bar to 800 of 1000 on the 50-minute video plays from minute 40.
        SeekBar seekBar = (SeekBar) video.findViewById(R.id.skbProgress);
        seekBar.setProgress(800);
        // The stop-tracking callback is invoked by hand after setProgress, as the end of a user's
        // drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        final TextView position = (TextView) video.findViewById(R.id.currentTime);
        TestSupport.idleUntil("the position after the seek", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // 800 of 1000 of 3000000 ms is 2400000 ms, or 40:00; the prefix "40:0" still
                // matches if up to nine more seconds have played.
                return position.getText().toString().startsWith("40:0");
            }
        });

        // The second item is chosen and bought.
        View chooser = screen.findViewById(R.id.choose_goods_view);
        AdapterView<?> row = (AdapterView<?>) chooser.findViewById(R.id.list_view);
        // Position and id 1 pick the second item in the chooser list.
        row.performItemClick(null, 1, 1);
        assertEquals("全麦吐司", title.getText().toString());
        chooser.findViewById(R.id.buy_button).performClick();
        Intent order = Screens.nextStarted(screen);
        assertEquals(SSJCreateOrderActivity.class.getName(), order.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<SSJOrderGoods> goods = (ArrayList<SSJOrderGoods>) order.getSerializableExtra(SSJCreateOrderActivity.KEY_GOODS);
        assertEquals(1, goods.size());
        // The order carries one goods entry, with id 5, for the chosen item.
        assertEquals(5, goods.get(0).goods_id);

        // The third item is a guide item: its detail opens its Taobao page.
        row.performItemClick(null, 2, 2);
        // For this guide item, the detail click must start an ACTION_VIEW intent for the item's
        // web page.
        chooser.findViewById(R.id.detail_layout).performClick();
        Intent page = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=520000000003", page.getDataString());

        // The first item's post gives the comments below the video.
        final TextView comments = (TextView) screen.findViewById(R.id.comment_sum);
        TestSupport.idleUntil("the first item's comments", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The comment count reads 1 once the first item's post comments have loaded.
                return "评论 (1)".equals(comments.getText().toString());
            }
        });
    }

    @Test
    public void aTopicThatDidNotLoadTakesTheMoreButtonAndACollectChange() {
        // Only awaitUser, not startMain: the video screen is opened without the main screen.
        TestSupport.awaitUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSJVideoActivity.class)
                .putExtra(SSJVideoActivity.KEY_TOPIC_ID, 99L);
        SSJVideoActivity screen = Robolectric.buildActivity(SSJVideoActivity.class, intent).setup().get();
        TestSupport.idleUntil("the failed detail request", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait ends on the error toast text once the detail request for id 99 has
                // failed.
                return "网络错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        screen.findViewById(R.id.moreBtn).performClick();
        // The more menu's second entry is the collect item, even though no topic has loaded.
        assertEquals("收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        // Another screen's collect change reaches the screen without a topic.
        CollectNotifier.notifyCollectChanged(SSJEnum.CollectType.Topic, 99, true);
        // Idles the looper so the notification is delivered; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
