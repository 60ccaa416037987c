/*
 * Shows a row of page dots, one plain View per page, 8dp square with 10-pixel side margins.
 * setNumOfPager rebuilds the dots, setCurrentPager only repaints them, and setBgRes swaps the two
 * drawables and rebuilds.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.tortador.lanatus.R;

import unnamed.DisplayUtils;

public class SSJPageControl extends LinearLayout {
    private Context context = null;

    /**
     * Set only by setNumOfPager, so it matches the number of dots built.
     */
    private int pagerCount = 0;
    private int currentPager = 0;

    private int itemSize = 0;
    /**
     * Used as pixels directly, unlike itemSize, which is converted from dp.
     */
    private int itemMargin = 10;

    private int normalBgRes;
    private int selectBgRes;

    public SSJPageControl(Context context) {
        super(context);
        init(context);
    }

    public SSJPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemSize = DisplayUtils.dpToPx(context, 8);
        this.context = context;
        normalBgRes = R.drawable.page_control_item_bg_normal;
        selectBgRes = R.drawable.page_control_item_bg_select;
    }

    public int getCurrentPager() {
        return currentPager;
    }

    public int getNumOfPager() {
        return pagerCount;
    }

    /**
     * Sets the background drawables for unselected and selected items and
     * rebuilds the items.
     *
     * @param normalRes
     *            Normal background drawable resource
     * @param selectRes
     *            Selected background drawable resource
     */
    public void setBgRes(int normalRes, int selectRes) {
        normalBgRes = normalRes;
        selectBgRes = selectRes;
        // Rebuilds the existing dot count so the new drawables take effect on every dot.
        setNumOfPager(pagerCount);
    }

    /**
     * No range check: with 3 dots, 1 selects the middle one, while 5 leaves every dot normal even
     * though getCurrentPager returns 5.
     */
    public void setCurrentPager(int currPager) {
        currentPager = currPager;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == currentPager) {
                view.setBackgroundResource(selectBgRes);
            } else {
                view.setBackgroundResource(normalBgRes);
            }
        }
    }

    /**
     * Keeps currentPager, so a page chosen before the rebuild stays selected. Zero or a negative
     * count leaves no dots.
     */
    public void setNumOfPager(int numPager) {
        pagerCount = numPager;
        removeAllViews();
        for (int i = 0; i < numPager; i++) {
            View view = new View(context);
            if (i == currentPager) {
                view.setBackgroundResource(selectBgRes);
            } else {
                view.setBackgroundResource(normalBgRes);
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemSize, itemSize);
            param.setMargins(itemMargin, 0, itemMargin, 0);
            view.setLayoutParams(param);
            this.addView(view);
        }
    }
}
