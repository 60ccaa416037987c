/*
 * Horizontally paged bar of head images, eight per page. setData splits the id and name lists into
 * chunks, builds one SSJHeadViewItem per chunk and hands them to the ViewPager through a list
 * adapter, while the page control gets the page count and its two backgrounds. Each item's
 * listener is this bar, whose onPageSelected stores the index in the shared static selectIndex,
 * rebuilds the pager adapter and, inside SSJCommentActivity, updates the shown head image.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.tortador.lanatus.R;
import net.tortador.lanatus.activity.SSJCommentActivity;

import unnamed.HeadViewPageChangeListener;
import unnamed.ViewListPagerAdapter;

public class SSJHeadViewBar extends RelativeLayout implements SSJHeadViewItem.PageListener {

    public SSJHeadViewBar(Context context) {
        this(context, null);
    }

    public SSJHeadViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public static SSJPageControl getPageControl(SSJHeadViewBar bar) {
        return bar.pageControl;
    }

    private ViewPager pager;
    private SSJPageControl pageControl;

    private List<Integer> selectedIds;
    private List<String> selectedNames;

    List pages = new ArrayList();

    /**
     * Static, so every bar shares this value; setSelectIndex writes the shared field. A new bar
     * starts again from 0, the user's own avatar, which is what its screen shows first.
     */
    public static int selectIndex = 0;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    private void initViews() {
        selectIndex = 0;
        LayoutInflater.from(getContext()).inflate(R.layout.view_head_view_bar,
                this);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setOnPageChangeListener(new HeadViewPageChangeListener(this));
        pageControl = (SSJPageControl) findViewById(R.id.page_control);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setData(List<Integer> imageIds, List<String> names) {
        this.selectedIds = imageIds;
        this.selectedNames = names;
        if (selectedIds != null) {
            pages.clear();
            // The page count is the ceiling of size / 8: 19 ids give 3 pages covering 0-8, 8-16
            // and 16-19, and an empty list gives 0 pages and no items.
            int numOfPagers = (int) Math.ceil(imageIds.size() * 1.0 / 8 * 1.0);
            List<Integer> imgIds = null;
            List<String> imgNames = null;
            pageControl.setNumOfPager(numOfPagers);
            pageControl.setBgRes(R.drawable.head_view_bar_page_control_bg_normal,
                    R.drawable.head_view_bar_page_control_bg_select);
            for (int i = 0; i < numOfPagers; i++) {
                SSJHeadViewItem head = new SSJHeadViewItem(getContext());
                head.listener = this;
                head.setPageIndex(i);
                // Full pages take exactly eight entries, and only the last, shorter page runs to
                // the list end; names is cut with the same bounds, so it must be at least as long
                // as imageIds or subList throws.
                if ((imageIds.size() - ((i + 1) * 8)) >= 0) {
                    imgIds = imageIds.subList(i * 8, i * 8 + 8);
                    imgNames = names.subList(i * 8, i * 8 + 8);
                } else {
                    imgIds = imageIds.subList(i * 8, imageIds.size());
                    imgNames = names.subList(i * 8, names.size());
                }
                pages.add(head);
                head.setData(imgIds, imgNames);
                pager.setAdapter(new ViewListPagerAdapter(pages));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelectIndex(position);
        // Setting a fresh adapter refreshes every page; the current page is then restored from the
        // page control's current page.
        pager.setAdapter(new ViewListPagerAdapter(pages));
        pager.setCurrentItem(pageControl.getCurrentPager());
        if (getContext() instanceof SSJCommentActivity) {
            // Position 0 maps to head image 0 rather than to selectedIds.get(0); other positions
            // look up the id at that position in the full id list.
            if (position == 0) {
                ((SSJCommentActivity) (getContext())).updateHeadImage(0);
            } else {
                ((SSJCommentActivity) (getContext()))
                        .updateHeadImage(selectedIds.get(position));
            }
        }
    }
}
