/*
 * Shows a row of topic flag images loaded from URLs and reports the width that row needs.
 * onFinishInflate inflates the layout and finds the inner row. setUrls clears that row and refills
 * it with one fixed-size image per URL, each loaded through the given ImageLoader. contentWidth is
 * kept in dp, and getRealWidth converts it to pixels.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 话题标识视图
 */
public class SSJTopicFlagView extends LinearLayout {

    private LinearLayout flagLayout = null;
    private int contentWidth        = 0;

    // -------------------------------------

    public SSJTopicFlagView(Context context) {
        this(context, null);
    }

    public SSJTopicFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJTopicFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // -------------------------------------

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_topic_flag_view, this);
        flagLayout = (LinearLayout) findViewById(R.id.topic_flag_layout);
    }

    // -------------------------------------

    public int getRealWidth() {
        // Adds 2dp to the running dp total before converting; three URLs give 3*46+2 = 140dp.
        return DisplayUtils.dpToPx(getContext(), contentWidth + 2);
    }

    // -------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setUrls(ArrayList<String> urls, ImageLoader imageLoader, DisplayImageOptions options) {
        // Clearing the row and resetting the total makes each call replace the previous flags.
        // flagLayout exists only after onFinishInflate, so setUrls has to come after inflation.
        flagLayout.removeAllViews();
        contentWidth = 0;
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 38),
                    DisplayUtils.dpToPx(getContext(), 25));
            params.leftMargin = DisplayUtils.dpToPx(getContext(), 8);
            // The total is counted in dp, not pixels, so getRealWidth converts it only once.
            contentWidth += (38 + 8); // 38-imageWith 8-gap
            imageView.setLayoutParams(params);
            flagLayout.addView(imageView);
            // displayImage loads asynchronously, and the 38x25dp slot already holds its place in
            // the row before the image arrives.
            imageLoader.displayImage(urls.get(i), imageView, options, null);
        }
    }

}
