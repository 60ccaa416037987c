/*
 * A header wrapper whose inflated content starts at zero height and is resized by
 * SSJPullToRefreshListView as the user pulls and as it springs back.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.tortador.lanatus.R;

/**
 * 下拉刷新头部的自定义view
 */

public class SSJPullToRefreshHeaderView extends FrameLayout {

    private RelativeLayout contentView;

    public SSJPullToRefreshHeaderView(Context context) {
        super(context);
        init(context);
    }

    public SSJPullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With a null root, the layout's own root params are dropped, so the explicit params below
        // decide the size.
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.view_pull_to_refresh_head_view_container, null);
        // 高度设置为0
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        addView(contentView, lp);
    }

    /**
     * Returns the height from the last layout pass, so it lags a setVisiableHeight call until the
     * next layout.
     */
    public int getVisiableHeight() {
        return contentView.getHeight();
    }

    public void setVisiableHeight(int height) {
        // Negative heights from an upward drag are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

}
