/*
 * Drives the home screen's banner and the topic router under Robolectric. Tests start the main
 * activity and wait for the first page of the topic list. They then click banner pages, fake a
 * touch sequence, or route a parsed slide. Each launched Intent is read back to check its target
 * activity and extras.
 */
package net.tortador.lanatus.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import net.tortador.lanatus.AppTestCase;
import net.tortador.lanatus.R;
import net.tortador.lanatus.TestSupport;
import net.tortador.lanatus.activity.SSJMainActivity;
import net.tortador.lanatus.activity.SSJSecondCategoryActivity;
import net.tortador.lanatus.activity.SSJTopicThumbActivity;
import net.tortador.lanatus.activity.SSJWebViewActivity;
import net.tortador.lanatus.model.SSJSlideTopic;
import net.tortador.lanatus.model.SSJTopic;
import net.tortador.lanatus.view.SSJAutoScrollView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import unnamed.SlideManager;
import unnamed.TopicRouter;

/** Issue 5, job 6: a banner tap routes by the slide's extra. */
public class BannerRouteTest extends AppTestCase {

    @Test
    public void bannerTapOpensTheTopicTheWebPageOrTheCategory() {
        SSJMainActivity main = TestSupport.startMain().get();
        // Waits for the topic list's first page, with 5 as the expected count.
        TestSupport.idleUntil("the first page", Screens.topicCount((ListView) main.findViewById(R.id.topiclist), 5));
        SSJAutoScrollView banner = (SSJAutoScrollView) main.findViewById(R.id.banner);
        PagerAdapter pages = banner.getAdapter();

        // Page 0 is a copy of the last slide, so the seed's slides are pages 1 to 3.
        ((View) pages.instantiateItem(banner, 1)).performClick();
        // Each click is read back as the next activity main started.
        Intent topic = Screens.nextStarted(main);
        assertEquals(SSJTopicThumbActivity.class.getName(), topic.getComponent().getClassName());
        // The first real slide opens topic 1 in the thumb screen.
        assertEquals(1, ((SSJTopic) topic.getSerializableExtra(SSJTopicThumbActivity.TOPIC_KEY)).topic_id);

        ((View) pages.instantiateItem(banner, 2)).performClick();
        Intent web = Screens.nextStarted(main);
        assertEquals(SSJWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The second slide opens the web view with this exact URL.
        assertEquals("https://h5.app.example/activity/summer", web.getStringExtra(SSJWebViewActivity.KEY_URL));

        ((View) pages.instantiateItem(banner, 3)).performClick();
        Intent category = Screens.nextStarted(main);
        assertEquals(SSJSecondCategoryActivity.class.getName(), category.getComponent().getClassName());
        // The third slide opens category 1 at depth 1.
        assertEquals(1, category.getIntExtra(SSJSecondCategoryActivity.KEY_CATEGORY_ID, 0));
        assertEquals(1, category.getIntExtra(SSJSecondCategoryActivity.KEY_CATEGORY_DEPTH, 0));
    }

    @Test
    public void bannerAdvancesAgainAfterAParentTakesTheDragOver() {
        SSJMainActivity main = TestSupport.startMain().get();
        TestSupport.idleUntil("the first page", Screens.topicCount((ListView) main.findViewById(R.id.topiclist), 5));
        final SSJAutoScrollView banner = (SSJAutoScrollView) main.findViewById(R.id.banner);
        long t = SystemClock.uptimeMillis();
        // A down followed 50 ms later by a cancel looks to the banner like a parent taking over
        // the drag; auto-scroll must then start again instead of staying paused.
        banner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // The page is read after the cancel, and the wait passes once the banner moves to any
        // other page.
        final int page = banner.getCurrentItem();
        TestSupport.idleUntil("the next slide", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return banner.getCurrentItem() != page;
            }
        });
    }

    @Test
    public void tabSlideShowsThatTabOfTheMainScreen() throws Exception {
        ActivityController<SSJMainActivity> controller = TestSupport.startMain();
        SSJMainActivity main = controller.get();
        // One slide of type 4 whose extra_params is itself a JSON string holding tab_index 2,
        // which is why its quotes are escaped twice.
        SSJSlideTopic slide = SlideManager.getInstance().parseSlides(new JSONArray(
                "[{\"type\":4,\"id\":\"9\",\"img_url\":\"\",\"extra_params\":\"{\\\"tab_index\\\":2}\"}]")).get(0);

        TopicRouter.getInstance().route(slide);
        Intent intent = Screens.nextStarted(main);
        assertEquals(SSJMainActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent hands the routed intent to the running main activity, which must switch its
        // view pager to tab 2.
        controller.newIntent(intent);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
