/*
 * A four-tab bar whose layout is inflated into this view. Each tab has a plain icon and text, plus
 * a separate selected icon and text that are shown or hidden by alpha. onFinishInflate inflates
 * the layout, and initViews looks up the views, tags each tab container with its index 0 to 3,
 * gathers the views into parallel lists and selects tab 0. Taps and setCurrentItem both go through
 * the shared TabClickListener, which updates the selected views and then notifies the registered
 * OnTabbarItemClickListener. updateScrollOffset cross-fades the selected views of two neighbouring
 * tabs by a fractional offset.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortador.lanatus.R;

import unnamed.AppLogger;

/**
 * Tabbar控件
 */
public class SSJTabbar extends LinearLayout {

    /** tabicon 1 */
    private ImageView tabIcon1;
    /** tabtext 1 */
    private TextView tabText1;
    /** tabicon 2 */
    private ImageView tabIcon2;
    /** tabtext 2 */
    private TextView tabText2;
    /** tabicon 3 */
    private ImageView tabIcon3;
    /** tabtext 3 */
    private TextView tabText3;
    /** tabicon 4 */
    private ImageView tabIcon4;
    /** tabtext 4 */
    private TextView tabText4;

    /** selectedicon 1 */
    private ImageView selectedIcon1;
    /** selectedtext 1 */
    private TextView selectedText1;
    /** selectedicon 2 */
    private ImageView selectedIcon2;
    /** selectedtext 2 */
    private TextView selectedText2;
    /** selectedicon 3 */
    private ImageView selectedIcon3;
    /** selectedtext 3 */
    private TextView selectedText3;
    /** selectedicon 4 */
    private ImageView selectedIcon4;
    /** selectedtext 4 */
    private TextView selectedText4;

    /** tab layout 1 */
    private LinearLayout tabLayout1;
    /** tab layout 2 */
    private LinearLayout tabLayout2;
    /** tab layout 3 */
    private LinearLayout tabLayout3;
    /** tab layout 4 */
    private LinearLayout tabLayout4;

    /** tab icons */
    private ArrayList<ImageView> tabIcons;
    /** tab texts */
    private ArrayList<TextView> tabTexts;

    /** selected icons */
    private ArrayList<ImageView> selectedIcons;
    /** selected texts */
    private ArrayList<TextView> selectedTexts;

    /** tab layouts */
    private ArrayList<LinearLayout> tabLayouts;

    // -------------------------------------

    /** 
     * 点击事件lisntener
     **/
    private OnTabbarItemClickListener itemClickListener;

    /** 点击监听 */
    private final TabClickListener clickListener = new TabClickListener();

    // -------------------------------------

    /**
     * Tab点击监听器
     */
    class TabClickListener implements OnClickListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v) {
            // The tag is the tab index boxed as an Integer. initViews sets it on each tab layout,
            // and setCurrentItem sets it on the throwaway view it creates.
            int current = (Integer) v.getTag();
            // Selection is updated before the listener runs, so the listener already sees the new
            // state; selections made through setCurrentItem reach the listener too.
            updateSelection(current);
            // When initViews selects tab 0 during inflation, no listener has normally been
            // registered yet, so that first selection only updates the views.
            if (null != itemClickListener) {
                itemClickListener.onTabbarClick(current);
            }
        }
    }

    // -------------------------------------

    /**
     * Tab点击事件listener
     */
    public interface OnTabbarItemClickListener {
        /**
         * tab点击回调
         * 
         * @param current
         *            tab index
         */
        public void onTabbarClick(int current);
    }

    // -------------------------------------

    public SSJTabbar(Context context) {
        // Null attributes mean no XML attributes; a view built this way in code has its lists
        // created empty, so getItemsCount returns 0 and setCurrentItem only logs until initViews
        // has run.
        super(context, null);
        tabIcons = new ArrayList<ImageView>();
        tabTexts = new ArrayList<TextView>();
        selectedIcons = new ArrayList<ImageView>();
        selectedTexts = new ArrayList<TextView>();
        tabLayouts = new ArrayList<LinearLayout>();
    }

    public SSJTabbar(Context context, AttributeSet attrs) {
        // Used when inflated from XML; the lists start empty and are filled by initViews from
        // onFinishInflate.
        super(context, attrs);
        tabIcons = new ArrayList<ImageView>();
        tabTexts = new ArrayList<TextView>();
        selectedIcons = new ArrayList<ImageView>();
        selectedTexts = new ArrayList<TextView>();
        tabLayouts = new ArrayList<LinearLayout>();
    }

    // -------------------------------------

    /** 视图初始化 */
    private void initViews() {
        // findViewById searches the children that onFinishInflate has just inflated into this
        // view, so initViews must run after that inflate call.
        tabIcon1 = (ImageView) findViewById(R.id.tabbar_imageview_1);
        tabText1 = (TextView) findViewById(R.id.tabbar_textview_1);

        tabIcon2 = (ImageView) findViewById(R.id.tabbar_imageview_2);
        tabText2 = (TextView) findViewById(R.id.tabbar_textview_2);

        tabIcon3 = (ImageView) findViewById(R.id.tabbar_imageview_3);
        tabText3 = (TextView) findViewById(R.id.tabbar_textview_3);

        tabIcon4 = (ImageView) findViewById(R.id.tabbar_imageview_4);
        tabText4 = (TextView) findViewById(R.id.tabbar_textview_4);

        // The _p_ views hold the selected look; only these are faded by alpha, and the plain icons
        // and texts looked up above are not changed again.
        selectedIcon1 = (ImageView) findViewById(R.id.tabbar_imageview_p_1);
        selectedText1 = (TextView) findViewById(R.id.tabbar_textview_p_1);

        selectedIcon2 = (ImageView) findViewById(R.id.tabbar_imageview_p_2);
        selectedText2 = (TextView) findViewById(R.id.tabbar_textview_p_2);

        selectedIcon3 = (ImageView) findViewById(R.id.tabbar_imageview_p_3);
        selectedText3 = (TextView) findViewById(R.id.tabbar_textview_p_3);

        selectedIcon4 = (ImageView) findViewById(R.id.tabbar_imageview_p_4);
        selectedText4 = (TextView) findViewById(R.id.tabbar_textview_p_4);

        // All four tab containers share one listener, and the tag set below tells it which tab was
        // hit.
        tabLayout1 = (LinearLayout) findViewById(R.id.tabbar_layout_1);
        tabLayout1.setOnClickListener(clickListener);
        tabLayout2 = (LinearLayout) findViewById(R.id.tabbar_layout_2);
        tabLayout2.setOnClickListener(clickListener);
        tabLayout3 = (LinearLayout) findViewById(R.id.tabbar_layout_3);
        tabLayout3.setOnClickListener(clickListener);
        tabLayout4 = (LinearLayout) findViewById(R.id.tabbar_layout_4);
        tabLayout4.setOnClickListener(clickListener);
        // Tags must match list positions 0 to 3, because TabClickListener passes the tag straight
        // to updateSelection as a list index.
        tabLayout1.setTag(0);
        tabLayout2.setTag(1);
        tabLayout3.setTag(2);
        tabLayout4.setTag(3);
        // The insertion order defines each tab's index in all five lists; adding or reordering a
        // tab means changing every list the same way.
        tabIcons.add(tabIcon1);
        tabIcons.add(tabIcon2);
        tabIcons.add(tabIcon3);
        tabIcons.add(tabIcon4);
        tabTexts.add(tabText1);
        tabTexts.add(tabText2);
        tabTexts.add(tabText3);
        tabTexts.add(tabText4);
        selectedIcons.add(selectedIcon1);
        selectedIcons.add(selectedIcon2);
        selectedIcons.add(selectedIcon3);
        selectedIcons.add(selectedIcon4);
        selectedTexts.add(selectedText1);
        selectedTexts.add(selectedText2);
        selectedTexts.add(selectedText3);
        selectedTexts.add(selectedText4);
        tabLayouts.add(tabLayout1);
        tabLayouts.add(tabLayout2);
        tabLayouts.add(tabLayout3);
        tabLayouts.add(tabLayout4);
        // Runs last, once the lists are full; any earlier, the size check in setCurrentItem would
        // see 0 and only log a warning.
        setCurrentItem(0);
    }

    /**
     * 更新切换tab选中状态
     * 
     * @param index
     *            current index
     */
    private void updateSelection(int index) {

        // Loops over the tabIcons size (4 after initViews) but reads the selected lists, which
        // have the same length. For index 2, tab 2 gets background alpha 255 and text alpha 1,
        // while tabs 0, 1 and 3 get 0.
        for (int i = 0; i < tabIcons.size(); i++) {
            if (i == index) {
                // Drawable alpha is an int from 0 to 255, while View.setAlpha on the text takes a
                // float from 0 to 1, hence 255 here and 1 on the next line.
                selectedIcons.get(i).getBackground().setAlpha(255);
                selectedTexts.get(i).setAlpha(1);
            } else {
                selectedIcons.get(i).getBackground().setAlpha(0);
                selectedTexts.get(i).setAlpha(0);
            }
        }

    }

    /**
     * 滑动同步tab操作
     * 
     * @param index
     *            current index
     * @param offset
     *            偏差率 0-1
     */
    public void updateScrollOffset(int index, float offset) {
        // offset is how far the drag has moved from tab index toward tab index+1. For index 1 and
        // offset 0.25, tab 2 gets icon alpha 63 (0.25*255 truncated) and text alpha 0.25, and tab
        // 1 gets 191 and 0.75. When index is 3 this block is skipped.
        if ((index + 1) < 4) {
            selectedIcons.get(index + 1).getBackground().setAlpha((int) (offset * 255.0));
            selectedTexts.get(index + 1).setAlpha(offset);
            selectedIcons.get(index).getBackground().setAlpha((int) ((1.0f - offset) * 255.0));
            selectedTexts.get(index).setAlpha(1.0f - offset);
        }

        // Every tab other than index and index+1 is fully hidden, so a fast drag across several
        // tabs leaves no highlight behind; the count 4 is fixed here rather than read from the
        // lists.
        for (int i = 0; i < 4; i++) {
            if (i != index && i != (index + 1)) {
                selectedIcons.get(i).getBackground().setAlpha(0);
                selectedTexts.get(i).setAlpha(0);
            }
        }
    }

    /**
     * 获取items个数
     * 
     * @return size of tabbar items
     */
    public int getItemsCount() {
        // The constructors always build the lists, so this gives 4 after inflation and 0 before
        // it.
        return null != tabIcons ? tabIcons.size() : 0;
    }

    // -------------------------------------

    /**
     * 视图inflate之后回调 {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates view_tabbar with this view as its parent, attaching the children before
        // initViews looks them up.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_tabbar, this);
        initViews();
    }

    // -------------------------------------

    /**
     * 选中相应tabitem
     * 
     * @param item
     *            item seq
     */
    public void setCurrentItem(int item) {
        // Sends a new View tagged with the index through the click listener, so a selection made
        // in code updates the views and reports to the OnTabbarItemClickListener exactly like a
        // tap.
        if (item < tabIcons.size()) {
            View mockView = new View(this.getContext());
            mockView.setTag(item);
            clickListener.onClick(mockView);
        } else {
            // An index at or past the count, including any index before inflation, is only logged
            // and leaves the selection unchanged.
            AppLogger.warn(this, "setCurrentItem outof index");
        }
    }

    /**
     * 设置tab操作Listener
     * 
     * @param listener
     *            tab item operate listener
     */
    public void setOnTabbarItemClickLinstener(OnTabbarItemClickListener listener) {
        // Replaces any earlier listener; passing null stops callbacks, since TabClickListener
        // checks for null.
        itemClickListener = listener;
    }

    // -------------------------------------

}
