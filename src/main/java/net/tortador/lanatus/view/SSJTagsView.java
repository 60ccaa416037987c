/*
 * Lays out category tags as buttons in a wrapping flow and keeps one of them selected.
 * setCategories fixes the shared maximum row width on first use and calls renderTags. renderTags
 * rebuilds the buttons inside a padded FrameLayout, places each one by left and top margins, and
 * wraps to a new row when a tag would overflow. A tap, or the selection of the first tag at the
 * end of every render, marks that button selected, recolours all the buttons and passes the
 * category id to the OnTagsSelectedListener.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;
import net.tortador.lanatus.model.SSJCategory;

import unnamed.DisplayUtils;

public class SSJTagsView extends LinearLayout implements View.OnClickListener {

    /** 基准 margin/padding 10dp */
    private static int padding  = DisplayUtils.dpToPx(SSJApplication.getAppContext(), 10);
    /** tag max width */
    private static int maxTagWidth  = 0;


    /** tag container */
    private FrameLayout container   = null;
    /** category集合 */
    private ArrayList<SSJCategory> categories = null;

    /** 下一个tag的x偏移 */
    private int currentX    = 0;
    /** 下一个tag的y偏移 */
    private int currentY    = 0;

    // -------------------------------------

    /** tag listener */
    private OnTagsSelectedListener tagsListener  = null;

    // -------------------------------------


    public SSJTagsView (Context context) {
        this(context, null);
    }


    public SSJTagsView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SSJTagsView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Reached from onFinishInflate for views inflated from XML, or from renderTags when no
     * container exists yet. Each call adds a new container, and those two paths create it only
     * once.
     */
    private void initContainer() {
        container = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setPadding(padding, padding, padding, padding);
        container.setBackgroundColor(getResources().getColor(R.color.white));

        addView(container);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void renderTags() {
        if (null == this.container) {
            // With no container yet (a view made in code), it is created, then the tags rendered.
            initContainer();
            renderTags();
        } else {
            // Old buttons are removed and the offsets reset, so calling setCategories again
            // replaces the tags instead of adding to them.
            this.container.removeAllViews();
            // Each render lays the tags out again from the top left.
            currentX = 0;
            currentY = 0;
            if (null != categories) {
                View activeView = null;
                for (int i = 0; i < categories.size(); i++) {
                    Button button = new Button(getContext());
                    button.setTextSize(14.0F);
                    button.setPadding(0, 0, 0, 0);
                    button.setMinimumHeight(1);
                    button.setMinimumWidth(1);
                    button.setMaxLines(1);
                    // If the background drawable fails to load, the error is ignored and the
                    // button keeps its default background.
                    try {
                        Drawable bgDrawable = getResources().getDrawable(R.drawable.tag_view_bg);
                        button.setBackground(bgDrawable);
                    } catch (Exception e) {
                        //do nothing
                    }
                    SSJCategory category = categories.get(i);
                    button.setText(category.name);
                    button.setTag(category.id);
                    button.setOnClickListener(this);

                    if (i == 0) {
                        activeView = button;
                    }

                    // button 宽度计算
                    int buttonWidth = (int) button.getPaint().measureText(category.name);
                    // The width is the measured text plus 4 paddings, capped at maxTagWidth. With
                    // padding 30px (10dp at density 3) and text 90px wide, the button is 210px;
                    // text wider than a row is capped to exactly one row.
                    buttonWidth = buttonWidth + padding * 4;
                    if (buttonWidth > maxTagWidth)  {
                        buttonWidth = maxTagWidth;
                    }
                    int buttonHeight = DisplayUtils.dpToPx(SSJApplication.getAppContext(), 32);

                    // 超出宽度则换行
                    if ((currentX + buttonWidth) > maxTagWidth) {
                        currentX = 0;
                        currentY = currentY + buttonHeight + padding;
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
                    layoutParams.leftMargin = currentX;
                    layoutParams.topMargin = currentY;
                    this.container.addView(button, layoutParams);

                    // 下一个tag的x偏移
                    currentX = currentX + buttonWidth + padding;
                }

                // Selecting the first tag fires the listener with its id on every render; an empty
                // list renders nothing and fires nothing.
                if (null != activeView) {
                    onClick(activeView);
                }
            }

        }

    }

    // -------------------------------------

    public void setCategories(ArrayList<SSJCategory> categories, Activity activity) {
        this.categories = categories;
        // maxTagWidth is static, so the screen width of the first activity passed here fixes the
        // row width for every tags view in the process.
        if (0 == maxTagWidth) {
            maxTagWidth = DisplayUtils.getScreenWidth(activity) - padding * 2;
        }
        renderTags();
    }

    public void setViewActionTarget(OnTagsSelectedListener listener) {
        this.tagsListener = listener;
    }

    public interface OnTagsSelectedListener {
        void onTagsSelected(Object obj);
    }

    // -------------------------------------

    @Override
    public void onClick(View view) {
        // Every container child is a Button added by renderTags. The clicked one is selected and
        // shown in white, and all the others are unselected and shown in black_40.
        Button button = (Button)view;
        int buttonCount = this.container.getChildCount();
        for(int i = 0; i < buttonCount; i++) {
            Button child = (Button)this.container.getChildAt(i);
            if (child == button) {
                child.setSelected(true);
                child.setTextColor(getResources().getColor(R.color.white));
            } else {
                child.setSelected(false);
                child.setTextColor(getResources().getColor(R.color.black_40));
            }
        }
        if (null != this.tagsListener) {
            this.tagsListener.onTagsSelected(button.getTag());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Because the container is created here, renderTags finds it and does not build a second
        // one.
        initContainer();
    }
}
