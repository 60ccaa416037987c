/*
 * Builds a custom header bar. The constructor only records XML attributes. Later, onFinishInflate
 * inflates R.layout.action_bar into this layout, looks up its children and uses the recorded
 * values to pick what each slot shows. The left slot shows a back button, an image or a text
 * button, the right slot an image or a text button, and the centre a title image or title text.
 * Taps on the left and right items pass through inner forwarders to listeners that callers may set
 * at any time, while back and close taps go to handler objects built with this bar.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.tortador.lanatus.R;

import unnamed.ActionBarBackListener;
import unnamed.ActionBarCloseListener;
import unnamed.DisplayUtils;

public class SSJActionBar extends LinearLayout {
    /**
     * Null until setOnBackClickListener runs; code outside the class reads it through
     * getBackClickListener.
     */
    private OnBackClickListener backClickListener;
    private OnCloseClickListener closeClickListener;
    private RelativeLayout contentLayout;
    private ImageButton leftItem;
    private Button leftTextItem;
    private ImageButton rightItem;
    private Button rightTextItem;
    private LinearLayout backBtn;
    private Button closeBtn;
    private View statusBarBgMask;
    private View statusBarBg;
    private TextView titleText;
    private ImageView titleImageView;
    private OnLeftItemClickListener leftItemClickListener;
    private OnRightItemClickListener rightItemClickListener;
    /**
     * Public and filled in by initViews, so it is null until onFinishInflate has run.
     */
    public View headerBackView;

    private int state = 0;

    private boolean visibleFlag = true;
    private boolean hiddenFlag = false;

    private String title;
    private String leftText;
    private String rightText;
    /**
     * For these resource ids, 0 means the attribute was not given, and onFinishInflate then skips
     * the matching setup.
     */
    private int titleImageResId;
    private int leftImageResId;
    private int rightImageResId;
    private int statusBarBgResId;
    private int contentBgResId;
    private boolean closeBtnVisible;
    /**
     * When true, the back button takes the left slot and both left items are hidden, whatever
     * image or text was given.
     */
    private boolean showLeftBackButton;
    /**
     * When false, onFinishInflate hides the whole content row and attaches no click listeners.
     */
    private boolean contentVisible;
    private boolean titleImageEnabled;

    public SSJActionBar(Context context) {
        this(context, null);
    }

    public SSJActionBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SSJActionBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // A missing resource id defaults to 0, which later code treats as not set.
        TypedArray att = context.obtainStyledAttributes(attributeSet, R.styleable.SSJActionBar);
        this.titleImageResId = att.getResourceId(R.styleable.SSJActionBar_titleImage, 0);
        this.leftImageResId = att.getResourceId(R.styleable.SSJActionBar_leftImage, 0);
        this.rightImageResId = att.getResourceId(R.styleable.SSJActionBar_rightImage, 0);
        this.leftText = att.getString(R.styleable.SSJActionBar_leftText);
        this.rightText = att.getString(R.styleable.SSJActionBar_rightText);
        // Defaults: back and close buttons hidden, content row shown, title image behaviour off.
        this.showLeftBackButton = att.getBoolean(R.styleable.SSJActionBar_showBack, false);
        this.closeBtnVisible = att.getBoolean(R.styleable.SSJActionBar_closeVisible, false);
        this.contentVisible = att.getBoolean(R.styleable.SSJActionBar_contentVisible, true);
        this.titleImageEnabled = att.getBoolean(R.styleable.SSJActionBar_titleImageEnabled, false);
        this.title = att.getString(R.styleable.SSJActionBar_titleText);
        this.statusBarBgResId = att.getResourceId(R.styleable.SSJActionBar_statusBarBg, 0);
        this.contentBgResId = att.getResourceId(R.styleable.SSJActionBar_contentBg, 0);
        // Recycling returns the shared TypedArray, so every attribute must be read before this
        // call.
        att.recycle();
    }

    /**
     * Lets code outside the class read the private listener; returns null if none was set.
     */
    public static OnBackClickListener getBackClickListener(SSJActionBar bar) {
        return bar.backClickListener;
    }

    public static OnCloseClickListener getCloseClickListener(SSJActionBar bar) {
        return bar.closeClickListener;
    }

    /**
     * Must run after the layout has been inflated into this view; before that every lookup returns
     * null.
     */
    private void initViews() {
        this.contentLayout = (RelativeLayout) this.findViewById(R.id.content);
        this.headerBackView = this.findViewById(R.id.header_back_view);
        this.leftItem = (ImageButton) this.findViewById(R.id.action_bar_left_item);
        this.leftTextItem = (Button) this.findViewById(R.id.action_bar_left_text_item);
        this.rightItem = (ImageButton) this.findViewById(R.id.action_bar_right_item);
        this.rightTextItem = (Button) this.findViewById(R.id.action_bar_right_text_item);
        this.titleImageView = (ImageView) this.findViewById(R.id.action_bar_title_image_view);
        this.backBtn = (LinearLayout) this.findViewById(R.id.action_bar_back_btn);
        this.closeBtn = (Button) this.findViewById(R.id.action_bar_close_btn);
        this.titleText = (TextView) this.findViewById(R.id.action_bar_title);
        this.statusBarBgMask = this.findViewById(R.id.status_bar_bg_mask);
        this.statusBarBg = this.findViewById(R.id.status_bar_bg);
    }

    public void showTitleImage() {
    }

    public String getActionbarTitle() {
        return this.title;
    }

    public LinearLayout getBackBtn() {
        return this.backBtn;
    }

    public RelativeLayout getContentLayout() {
        return this.contentLayout;
    }

    public ImageButton getLeftItem() {
        return this.leftItem;
    }

    public ImageButton getRightItem() {
        return this.rightItem;
    }

    public Button getRightTextItem() {
        return this.rightTextItem;
    }

    public View getStatusBarBg() {
        return this.statusBarBg;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Attaching to this makes the inflated views children of the bar, so the lookups in
        // initViews find them.
        inflater.inflate(R.layout.action_bar, this);
        this.initViews();
        // With the content row hidden, the slot and listener setup below is skipped, but status
        // bar sizing and the content background still apply.
        if (!this.contentVisible) {
            this.contentLayout.setVisibility(View.GONE);
        } else {
            this.closeBtn.setVisibility(this.closeBtnVisible ? View.VISIBLE : View.GONE);
            // Left slot priority is back button, then image, then text. Example: showBack false,
            // no leftImage and leftText "Edit" gives a hidden image item and a visible text button
            // reading Edit.
            if (this.showLeftBackButton) {
                this.backBtn.setVisibility(View.VISIBLE);
                this.leftItem.setVisibility(View.GONE);
                this.leftTextItem.setVisibility(View.GONE);
            } else {
                this.backBtn.setVisibility(View.GONE);
                if (this.leftImageResId == 0) {
                    this.leftItem.setVisibility(View.GONE);
                    // With neither image nor text, the text item keeps whatever visibility the
                    // layout gives it.
                    if (this.leftText != null && !this.leftText.isEmpty()) {
                        this.leftTextItem.setVisibility(View.VISIBLE);
                        this.leftTextItem.setText(this.leftText);
                    }
                } else {
                    this.leftItem.setVisibility(View.VISIBLE);
                    this.leftItem.setImageDrawable(this.getResources().getDrawable(this.leftImageResId));
                }
            }
            // The right slot follows the same rule: an image id wins over text.
            if (this.rightImageResId == 0) {
                this.rightItem.setVisibility(View.GONE);
                if (this.rightText != null && !this.rightText.isEmpty()) {
                    this.rightTextItem.setVisibility(View.VISIBLE);
                    this.rightTextItem.setText(this.rightText);
                }
            } else {
                this.rightItem.setVisibility(View.VISIBLE);
                this.rightItem.setImageDrawable(this.getResources().getDrawable(this.rightImageResId));
            }
            // A title image hides the title text and is set as the view's background, while
            // setTitleImage later sets the image content instead.
            if (this.titleImageResId == 0) {
                this.titleImageView.setVisibility(View.GONE);
                if (this.title != null && !this.title.isEmpty()) {
                    this.titleText.setVisibility(View.VISIBLE);
                    this.titleText.setText(this.title);
                }
            } else {
                this.titleText.setVisibility(View.GONE);
                this.titleImageView.setVisibility(View.VISIBLE);
                this.titleImageView.setBackgroundResource(this.titleImageResId);
                if (this.titleImageEnabled) {
                    this.showTitleImage();
                }
            }
            // Listeners are attached once here. The forwarders read the listener fields at click
            // time, so setters called later still take effect.
            this.backBtn.setOnClickListener(new ActionBarBackListener(this));
            this.leftItem.setOnClickListener(new LeftItemClickListener());
            this.rightItem.setOnClickListener(new RightItemClickListener());
            this.leftTextItem.setOnClickListener(new LeftItemClickListener());
            this.rightTextItem.setOnClickListener(new RightItemClickListener());
            this.closeBtn.setOnClickListener(new ActionBarCloseListener(this));
        }
        // From KitKat on, both status bar views are sized to the status bar height; on older
        // versions their heights stay as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = this.statusBarBgMask.getLayoutParams();
            layoutParams.height = DisplayUtils.getStatusBarHeight();
            this.statusBarBgMask.setLayoutParams(layoutParams);
            layoutParams = this.statusBarBg.getLayoutParams();
            layoutParams.height = DisplayUtils.getStatusBarHeight();
            this.statusBarBg.setLayoutParams(layoutParams);
            if (this.statusBarBgResId != 0) {
                this.statusBarBg.setBackgroundResource(this.statusBarBgResId);
            }
        }
        // Applied whether or not the content row is visible.
        if (this.contentBgResId != 0) {
            this.contentLayout.setBackgroundResource(this.contentBgResId);
        }
    }

    /**
     * Stores the title so getActionbarTitle returns it, then switches from image to text. The
     * image becomes INVISIBLE, so it still takes its space in the layout. Needs onFinishInflate to
     * have run.
     */
    public void setActionbarTitle(String title) {
        this.title = title;
        this.titleText.setText(title);
        this.titleText.setVisibility(View.VISIBLE);
        this.titleImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The null check makes this a no-op before the views are looked up.
     */
    public void setCloseBtnShow(boolean visible) {
        if (this.closeBtn != null) {
            this.closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Has no null check, so onFinishInflate must have run first.
     */
    public void setContentHidden(boolean isHidden) {
        this.contentLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Any id above 0 shows the image; 0 or less hides the image item. The left text button and
     * back button are left as they are.
     */
    public void setLeftImageId(int resId) {
        if (resId > 0) {
            this.leftItem.setImageResource(resId);
            this.leftItem.setVisibility(View.VISIBLE);
        } else {
            this.leftItem.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding sets both status bar views to height 0, and showing restores the status bar height.
     * Below KitKat this does nothing.
     */
    public void setMaskHidden(boolean isHidden) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isHidden) {
                ViewGroup.LayoutParams layoutParams = this.statusBarBgMask.getLayoutParams();
                layoutParams.height = 0;
                this.statusBarBgMask.setLayoutParams(layoutParams);
                layoutParams = this.statusBarBg.getLayoutParams();
                layoutParams.height = 0;
                this.statusBarBg.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = this.statusBarBgMask.getLayoutParams();
                layoutParams.height = DisplayUtils.getStatusBarHeight();
                this.statusBarBgMask.setLayoutParams(layoutParams);
                layoutParams = this.statusBarBg.getLayoutParams();
                layoutParams.height = DisplayUtils.getStatusBarHeight();
                this.statusBarBg.setLayoutParams(layoutParams);
            }
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.backClickListener = onBackClickListener;
    }

    public void setOnCloseClickListerer(OnCloseClickListener onCloseClickListener) {
        this.closeClickListener = onCloseClickListener;
    }

    public void setOnLeftItemClickListener(OnLeftItemClickListener listener) {
        this.leftItemClickListener = listener;
    }

    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        this.rightItemClickListener = listener;
    }

    /**
     * Sets both right items together, so passing true shows the text button even with no text and
     * the image item even with no image.
     */
    public void setRightBtnShow(boolean visible) {
        if (this.rightItem != null) {
            this.rightItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (this.rightTextItem != null) {
            this.rightTextItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightImageId(int resId) {
        if (resId > 0) {
            this.rightItem.setImageResource(resId);
            this.rightItem.setVisibility(View.VISIBLE);
        } else {
            this.rightItem.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of setActionbarTitle: the text becomes INVISIBLE and the picture goes in as
     * image content, not as background.
     */
    public void setTitleImage(int resId) {
        this.titleText.setVisibility(View.INVISIBLE);
        this.titleImageView.setVisibility(View.VISIBLE);
        this.titleImageView.setImageResource(resId);
    }


    /**
     * Shared by the right image and right text items; a tap with no listener set is ignored.
     */
    class RightItemClickListener implements View.OnClickListener {
        private RightItemClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (rightItemClickListener != null) {
                rightItemClickListener.onRightItemClick(v);
            }
        }
    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    public interface OnCloseClickListener {
        void onCloseClick(View v);
    }

    /**
     * Shared by the left image and left text items; the back button uses a separate handler.
     */
    class LeftItemClickListener implements View.OnClickListener {
        private LeftItemClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (leftItemClickListener != null) {
                leftItemClickListener.onLeftItemClick(v);
            }
        }
    }

    public interface OnLeftItemClickListener {
        void onLeftItemClick(View v);
    }

    public interface OnRightItemClickListener {
        void onRightItemClick(View v);
    }
}
