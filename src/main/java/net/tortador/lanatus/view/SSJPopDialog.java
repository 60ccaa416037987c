/*
 * A full-screen overlay that shows a bitmap card over a dimmed background and reports taps to a
 * PopDialogDelegate. onFinishInflate inflates the layout and attaches the click listeners.
 * setBitmap must come after that, since it puts the image on contentImage and starts the show
 * animation. The clickable flag gates onClick: showing sets it false so taps are handled, and any
 * hide or slide-out sets it true so later taps are ignored until the next show.
 */
package net.tortador.lanatus.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.tortador.lanatus.R;

import unnamed.DisplayUtils;
import unnamed.PopDialogHideListener;
import unnamed.PopDialogShowListener;
import unnamed.ShowAnimationListener;

/**
 * 带图片的弹出窗口
 */

public class SSJPopDialog extends LinearLayout implements View.OnClickListener{
    public Activity               activity            = null;
    public int                    backgroundResId     = 0;
    public Bitmap                 bitmap              = null;
    public RelativeLayout         backgroundView      = null;
    public ImageView              closeButton         = null;
    public ImageView              contentImage        = null;
    public boolean                clickable           = true;
    private PopDialogDelegate     delegate            = null;

    public SSJPopDialog(Context context) {
        this(context,null);
    }

    public SSJPopDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When the context is not an Activity the cast fails, the exception is swallowed and activity
     * stays null.
     */
    public SSJPopDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            activity = (Activity) context;
        } catch (Exception ignored){ }
    }

    /**
     * Lets code outside the class start the background fade-out, which is otherwise private.
     */
    public static void hide(SSJPopDialog dialog) {
        dialog.hideWithAnimation();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_pop_dialog, this);
        backgroundView = (RelativeLayout)findViewById(R.id.background);
        closeButton = (ImageView)findViewById(R.id.btn_close);
        contentImage = (ImageView)findViewById(R.id.image_content);

        backgroundView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        contentImage.setOnClickListener(this);
    }

    private void showWithAnimation(){
        // A set bitmap wins. Otherwise backgroundResId is decoded and used only to measure the
        // aspect ratio.
        Bitmap tempBitmap = (bitmap == null ? BitmapFactory.decodeResource(getResources(),backgroundResId) : bitmap);
        int originWidth = tempBitmap.getWidth();
        int originHeight = tempBitmap.getHeight();
        // Only the height is set, computed as if the card were screen width minus 80 dp wide and
        // kept the image's aspect ratio. On a 1080 px screen at density 3 that width is 1080 - 240
        // = 840, and a 600x400 image gives height 840 * 400 / 600 = 560.
        int finalWidth = DisplayUtils.getScreenWidth((Activity) getContext()) - DisplayUtils.dpToPx(getContext(), 80);
        int finalHeight = finalWidth * originHeight / originWidth;
        ViewGroup.LayoutParams lp = contentImage.getLayoutParams();
        lp.height = finalHeight;
        contentImage.setLayoutParams(lp);

        this.setVisibility(VISIBLE);
        // False here is what lets onClick act on taps.
        clickable = false;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(300);
        backgroundView.startAnimation(alphaAnimation);


        // Starts the image nearly its own height above its resting place (10 px short) and slides
        // it down to 0 over 400 ms. Meanwhile the background fades in over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0 - contentImage.getHeight() + 10, 0);
        translateAnimation.setDuration(400);
        translateAnimation.setAnimationListener(new ShowAnimationListener(SSJPopDialog.this));
        contentImage.startAnimation(translateAnimation);
    }

    private void hideWithAnimation(){
        clickable = true;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new PopDialogHideListener(SSJPopDialog.this));
        backgroundView.startAnimation(animation);
    }


    public void slideOutAnimation(){
        clickable = true;
        // Reverse of the show slide: the image moves up by its height less 10 px, and fill-after
        // keeps it there once the animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - contentImage.getHeight() + 10);
        translateAnimation.setDuration(400);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new PopDialogShowListener(SSJPopDialog.this));
        contentImage.startAnimation(translateAnimation);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        contentImage.setImageBitmap(bitmap);
        this.showWithAnimation();
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when there is no delegate or while clickable is true, that is, before a
        // show and after the first handled tap.
        if ( delegate == null || clickable == true ){
            return;
        }
        // The delegate is told before the slide-out starts. Taps on any other child view have no
        // effect.
        if ( view == contentImage ){
            delegate.onImageClick(SSJPopDialog.this);
            this.slideOutAnimation();
        } else if ( view == closeButton || view == backgroundView){
            delegate.onDismiss(SSJPopDialog.this);
            this.slideOutAnimation();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    public void setPopDialogDelegate(PopDialogDelegate delegate){
        this.delegate = delegate;
    }

    public interface PopDialogDelegate{
        void onDismiss(SSJPopDialog dialog);
        void onImageClick(SSJPopDialog dialog);
    }
}
