/*
 * A tab bar of up to four buttons with a sliding cursor under the selected one. The constructor
 * reads four title attributes. onFinishInflate then inflates the bar layout into this view, and
 * initTabs wires the buttons to those titles. A click, or setIndex from code, goes through
 * moveCursor, which animates the cursor from the previous tab to the new one and recolours every
 * button. Only a click notifies the PagerItemChangeListener.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import net.tortador.lanatus.R;

import unnamed.DisplayUtils;

/**
 * 分页控件
 */

public class SSJPagerControl extends LinearLayout implements View.OnClickListener {
    /**
     * Titles, buttons and ids are index-aligned by tab position 0..3; a title is null when its
     * attribute is absent.
     */
    private String[]  titles      = new String[4];
    private Button[]  tabButtons  = new Button[4];
    private int[]     tabIds      = new int[4];
    private int       selectedIndex = 0;
    private int       tabCount    = 0;
    private View      cursorView;
    private PagerItemChangeListener changeListener = null;

    public SSJPagerControl(Context context) {
        this(context, null);
    }

    public SSJPagerControl(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SSJPagerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SSJPagerControl);
        titles[0] = array.getString(R.styleable.SSJPagerControl_firstTitle);
        titles[1] = array.getString(R.styleable.SSJPagerControl_secondTitle);
        titles[2] = array.getString(R.styleable.SSJPagerControl_thirdTitle);
        titles[3] = array.getString(R.styleable.SSJPagerControl_fourthTitle);

        tabIds[0] = R.id.pager_actionbar_first;
        tabIds[1] = R.id.pager_actionbar_second;
        tabIds[2] = R.id.pager_actionbar_third;
        tabIds[3] = R.id.pager_actionbar_fourth;

        array.recycle();
    }

    /**
     * Tabs are shown only as an unbroken run from the first: once a title is null, that tab and
     * every later one is hidden even if a later title is set. Example: titles A, null, C, D gives
     * tabCount 1.
     */
    private void initTabs(){
        boolean continueAdd = true;
        for (int i=0 ; i<this.titles.length ; i++){
            tabButtons[i] = (Button)findViewById(tabIds[i]);
            continueAdd = continueAdd && (this.titles[i] != null );
            if ( continueAdd ){
                tabCount++;
                tabButtons[i].setText(this.titles[i]);
                tabButtons[i].setOnClickListener(this);
            } else {
                tabButtons[i].setVisibility(View.GONE);
            }
        }

        cursorView = findViewById(R.id.pager_actionbar_cursor);

        // The cursor spans one tab's share of the screen width, e.g. 1080 px over 3 tabs gives 360
        // px. The context must be an Activity for this cast.
        cursorView.getLayoutParams().width = DisplayUtils.getScreenWidth((Activity) getContext()) /tabCount ;
        cursorView.setX(0);
    }

    public void moveCursor(int index){
        // The previous index lives in the cursor's tag and counts as 0 when no tag is set yet. So
        // a first call with index 0 returns early and leaves button colours unchanged.
        Integer prevIndex = (Integer) cursorView.getTag() ==null?0: (Integer) cursorView.getTag();
        if ( index == prevIndex){
            return;
        }
        cursorView.setTag(new Integer(index));

        TranslateAnimation animation = null;
        // Only index values 0..3 match a button here, and animation stays null otherwise. Hidden
        // buttons are recoloured too.
        for( int i=0 ; i< tabButtons.length ; i++ ){
            if ( index == i){
                // Offsets are in cursor widths: with width 360, going from tab 0 to tab 2 slides
                // from 0 to 720 px. Fill-after keeps the cursor drawn at its end position, since
                // its real X stays 0.
                animation = new TranslateAnimation(cursorView.getWidth() * prevIndex,
                        cursorView.getWidth() * index, 0, 0);
                animation.setFillAfter(true);
                tabButtons[i].setTextColor(getResources().getColor(R.color.bar_yellow));
            } else {
                tabButtons[i].setTextColor(getResources().getColor(R.color.no_foucse_title_color));
            }
        }

        animation.setAnimationListener(null);
        animation.setDuration(250);
        // Any running slide is dropped; the new one states its own start offset, so nothing
        // carries over from it.
        cursorView.clearAnimation();
        cursorView.startAnimation(animation);

    }

    public void setPagerControlChangeListener(PagerItemChangeListener changeListener){
        this.changeListener = changeListener;
    }

    @Override
    public void onClick(View view) {
        // If the view matches no button, selectedIndex keeps its previous value.
        for( int i=0 ; i< tabButtons.length ; i++) {
            if ( view == tabButtons[i]){
                selectedIndex = i;
                break;
            }
        }

        moveCursor(selectedIndex);

        // The listener is called even when the clicked tab was already selected, although
        // moveCursor then does nothing.
        if ( changeListener != null ){
            changeListener.onPagerItemChange(SSJPagerControl.this, selectedIndex);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_pager_action_bar, this);
        this.initTabs();
    }

    /**
     * Moves the cursor from code without notifying the listener.
     */
    public void setIndex(int index){
        this.selectedIndex = index;
        moveCursor(index);
    }

    public interface PagerItemChangeListener {
        void onPagerItemChange(SSJPagerControl pagerControl, int index);
    }

}
