/*
 * Reads JSON arrays of slides into SSJSlideTopic lists with Gson. On the first successful call of
 * initSlidePops on an instance, it loads the first pop slide's image. When that image arrives, it
 * inflates an SSJPopDialog onto the activity then current, and a tap on the dialog's image goes
 * through TopicRouter. The parsed pop list stays in the shared instance, and that is what limits
 * the pop to one showing.
 */
package unnamed;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJBaseActivity;
import net.tortador.lanatus.model.SSJSlideTopic;
import net.tortador.lanatus.view.SSJPopDialog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the index's slide lists. The first pop slide is shown once, in an SSJPopDialog over the
 * screen on top; tapping its image routes it like a banner.
 */
public class SlideManager {
    private static SlideManager instance = null;
    /**
     * Null until initSlidePops has parsed a list; after that it is a list, even an empty one, so
     * later calls return at once. If parsing throws, it stays null and the next call tries again.
     */
    private ArrayList<SSJSlideTopic> slidePops = null;

    public static SlideManager getInstance() {
        if (instance == null) {
            instance = new SlideManager();
        }
        return instance;
    }

    /**
     * Each element is turned back into text and read by Gson, so values map onto SSJSlideTopic's
     * field names. An element that is not an object makes getJSONObject throw, and no list is
     * returned.
     */
    public ArrayList<SSJSlideTopic> parseSlides(JSONArray jsonSlides) throws JSONException {
        ArrayList<SSJSlideTopic> slides = new ArrayList<SSJSlideTopic>();
        Gson gson = new Gson();
        for (int i = 0; i < jsonSlides.length(); i++) {
            slides.add(gson.fromJson(jsonSlides.getJSONObject(i).toString(), SSJSlideTopic.class));
        }
        return slides;
    }

    public void initSlidePops(JSONArray jsonSlides) throws JSONException {
        if (slidePops != null) {
            return;
        }
        slidePops = parseSlides(jsonSlides);
        if (slidePops.size() == 0) {
            return;
        }
        final SSJSlideTopic pop = slidePops.get(0);
        // Nothing is shown if the image never loads, yet slidePops is already set, so that pop is
        // not tried again.
        ImageLoader.getInstance().loadImage(pop.img_url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The activity is read when the image arrives, not when the request began, so the
                // pop lands on whatever screen is on top at that moment.
                SSJBaseActivity activity = SSJBaseActivity.currentActivity;
                SSJPopDialog dialog = (SSJPopDialog) LayoutInflater.from(activity)
                        .inflate(R.layout.view_slide_pop, null);
                // Added over the activity's existing content and filling the window, so the dialog
                // sits above the whole screen.
                activity.addContentView(dialog, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.setPopDialogDelegate(new SSJPopDialog.PopDialogDelegate() {
                    @Override
                    public void onDismiss(SSJPopDialog dialog) {
                    }

                    @Override
                    public void onImageClick(SSJPopDialog dialog) {
                        // Routes the captured first slide, not anything taken from the dialog
                        // argument.
                        TopicRouter.getInstance().route(pop);
                    }
                });
                dialog.setBitmap(loadedImage);
            }
        });
    }
}
