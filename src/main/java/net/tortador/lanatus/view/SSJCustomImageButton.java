/*
 * Builds a button from an ImageView and a TextView created in code and laid out from XML
 * attributes read in the constructor. The children are added only in onFinishInflate, where the
 * orientation attribute picks their order and axis. Each child is shown only if it has an image or
 * text. An optional pair of normal and selected animation-list drawables lets setSelected switch
 * states, either at once or by playing the current animation. Static helpers give code outside the
 * class access to the private animation methods and the selected flag.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tortador.lanatus.R;

import unnamed.AnimationFrameRunnable;

public class SSJCustomImageButton extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private int imageResId;
    private String text;
    private int orientation;
    private float textSize;
    private int textColorResId;
    private float textMarginLeft;
    private float textMarginTop;
    private float textMarginRight;
    private float textMarginBottom;
    private float imageWidth;
    private float imageHeight;
    private float imageMarginLeft;
    private float imageMarginTop;
    private float imageMarginRight;
    private float imageMarginBottom;
    private boolean centerGravity;
    private int normalDrawableResId;
    private int selectedDrawableResId;
    /**
     * This class's own flag for setSelected(boolean, boolean), separate from View's selected
     * state.
     */
    private boolean selected = false;

    public SSJCustomImageButton(Context context) {
        this(context, null);
    }

    public SSJCustomImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The children exist before the attributes are read but stay GONE until onFinishInflate
        // decides what to show.
        this.initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SSJCustomImageButton);
        this.imageResId = typedArray.getResourceId(R.styleable.SSJCustomImageButton_image, 0);
        this.text = typedArray.getString(R.styleable.SSJCustomImageButton_text);
        this.orientation = typedArray.getInt(R.styleable.SSJCustomImageButton_orientation, 0);
        // Read as an int and later passed to setTextSize, which takes scaled pixels; -1 means keep
        // the default size.
        this.textSize = typedArray.getInt(R.styleable.SSJCustomImageButton_textSize, -1);
        // -1 means not given, so the default text colour stays.
        this.textColorResId = typedArray.getResourceId(R.styleable.SSJCustomImageButton_textColor, -1);
        this.textMarginLeft = typedArray.getDimension(R.styleable.SSJCustomImageButton_textMarginLeft, 0.0F);
        this.textMarginTop = typedArray.getDimension(R.styleable.SSJCustomImageButton_textMarginTop, 0.0F);
        this.textMarginRight = typedArray.getDimension(R.styleable.SSJCustomImageButton_textMarginRight, 0.0F);
        this.textMarginBottom = typedArray.getDimension(R.styleable.SSJCustomImageButton_textMarginBottom, 0.0F);
        // -1 means keep WRAP_CONTENT for that side.
        this.imageWidth = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageWidth, -1.0F);
        this.imageHeight = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageHeight, -1.0F);
        this.imageMarginLeft = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageMarginLeft, 0.0F);
        this.imageMarginTop = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageMarginTop, 0.0F);
        this.imageMarginRight = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageMarginRight, 0.0F);
        this.imageMarginBottom = typedArray.getDimension(R.styleable.SSJCustomImageButton_imageMarginBottom, 0.0F);
        this.centerGravity = typedArray.getBoolean(R.styleable.SSJCustomImageButton_centerGravity, false);
        this.normalDrawableResId = typedArray.getResourceId(R.styleable.SSJCustomImageButton_normalDrawable, 0);
        this.selectedDrawableResId = typedArray.getResourceId(R.styleable.SSJCustomImageButton_selectedDrawable, 0);
        typedArray.recycle();
    }

    private void initViews() {
        this.imageView = new ImageView(this.getContext());
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageView.setVisibility(View.GONE);
        this.textView = new TextView(this.getContext());
        this.textView.setVisibility(View.GONE);
    }

    /**
     * new Handler() uses the calling thread's looper, so this must run on a thread that has one.
     * The runnable is posted 300 ms later.
     */
    private void startAnimation(AnimationDrawable imageAnimation) {
        Handler handler = new Handler();
        handler.postDelayed(new AnimationFrameRunnable(this, imageAnimation), 300);
    }

    public static void runAnimation(SSJCustomImageButton button, AnimationDrawable animationDrawable) {
        button.startAnimation(animationDrawable);
    }

    public static void updateAnimDrawable(SSJCustomImageButton button, boolean selected) {
        button.setAnimDrawable(selected);
    }

    public static boolean isSelected(SSJCustomImageButton button) {
        return button.selected;
    }

    /**
     * Both ids must point to animation-list resources, or the cast throws. The drawable is made
     * one-shot and stopped, so it stays still until started.
     */
    private void setAnimDrawable(boolean isImageAnimation) {
        AnimationDrawable animationDrawable;
        if (isImageAnimation) {
            animationDrawable = (AnimationDrawable) this.getContext().getResources().getDrawable(this.selectedDrawableResId);
            animationDrawable.setOneShot(true);
            this.imageView.setImageDrawable(animationDrawable);
            animationDrawable.stop();
        } else {
            animationDrawable = (AnimationDrawable) this.getContext().getResources().getDrawable(this.normalDrawableResId);
            animationDrawable.setOneShot(true);
            this.imageView.setImageDrawable(animationDrawable);
            animationDrawable.stop();
        }
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Orientation values: 0 gives a row of image then text, 2 a row of text then image, 3 a
        // column of text then image, and any other value a column of image then text.
        if (this.orientation == LinearLayout.HORIZONTAL) {
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.addView(this.imageView);
            this.addView(this.textView);
        } else if (this.orientation == 2) {
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.addView(this.textView);
            this.addView(this.imageView);
        } else if (this.orientation == 3) {
            this.setOrientation(LinearLayout.VERTICAL);
            this.addView(this.textView);
            this.addView(this.imageView);
        } else {
            this.setOrientation(LinearLayout.VERTICAL);
            this.addView(this.imageView);
            this.addView(this.textView);
        }
        LayoutParams layoutParams = null;
        LayoutParams textViewLayoutParams = null;
        // The image is shown when either a plain image or a selected drawable was given. If a
        // normal drawable is set, it is used as the starting picture instead of the plain image.
        if (this.imageResId != 0 || this.selectedDrawableResId != 0) {
            this.imageView.setVisibility(View.VISIBLE);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Dimensions are cast to int, which truncates: 10.7 px becomes 10.
            layoutParams.leftMargin = (int) this.imageMarginLeft;
            layoutParams.rightMargin = (int) this.imageMarginRight;
            layoutParams.topMargin = (int) this.imageMarginTop;
            layoutParams.bottomMargin = (int) this.imageMarginBottom;
            // In a row, children are centered vertically; in a column, horizontally.
            if (this.centerGravity) {
                if (this.orientation != 0 && this.orientation != 2) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                }
            }
            if (this.imageWidth != -1.0F) {
                layoutParams.width = (int) this.imageWidth;
            }
            if (this.imageHeight != -1.0F) {
                layoutParams.height = (int) this.imageHeight;
            }
            this.imageView.setLayoutParams(layoutParams);
            if (this.normalDrawableResId != 0) {
                this.imageView.setImageResource(this.normalDrawableResId);
            } else {
                this.imageView.setImageResource(this.imageResId);
            }
        }
        // Text is shown only when it is not empty.
        if (!TextUtils.isEmpty(this.text)) {
            this.textView.setVisibility(View.VISIBLE);
            textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.leftMargin = (int) this.textMarginLeft;
            textViewLayoutParams.rightMargin = (int) this.textMarginRight;
            textViewLayoutParams.topMargin = (int) this.textMarginTop;
            textViewLayoutParams.bottomMargin = (int) this.textMarginBottom;
            if (this.centerGravity) {
                if (this.orientation != 0 && this.orientation != 2) {
                    textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                }
            }
            this.textView.setLayoutParams(textViewLayoutParams);
            this.textView.setText(this.text);
            if (this.textSize != -1.0F) {
                this.textView.setTextSize(this.textSize);
            }
            if (this.textColorResId != -1) {
                this.textView.setTextColor(this.getContext().getResources().getColor(this.textColorResId));
            }
        }
    }

    /**
     * If neither an image nor a selected drawable was given in XML, the image view stays GONE.
     */
    public void setImageResource(int resId) {
        this.imageView.setImageResource(resId);
    }

    /**
     * Only stores the ids; the shown picture changes on the next setSelected call.
     */
    public void setRes(int normalResId, int selectedResId) {
        this.normalDrawableResId = normalResId;
        this.selectedDrawableResId = selectedResId;
    }

    public void setSelected(boolean selected, boolean animated) {
        // Both ids must be set, or nothing happens and the flag keeps its value. Without
        // animation, the drawable for the new state is swapped in at once.
        if (this.selectedDrawableResId != 0 && this.normalDrawableResId != 0) {
            this.selected = selected;
            if (!animated) {
                this.setAnimDrawable(selected);
            } else if (this.imageView.getDrawable().getClass() == AnimationDrawable.class) {
                AnimationDrawable animationDrawable = (AnimationDrawable) this.imageView.getDrawable();
                animationDrawable.setOneShot(true);
                this.startAnimation(animationDrawable);
                animationDrawable.start();
            }
        }
    }

    /**
     * Only changes the content; if no text was given in XML, the text view stays GONE.
     */
    public void setText(CharSequence text) {
        this.textView.setText(text);
    }
}
