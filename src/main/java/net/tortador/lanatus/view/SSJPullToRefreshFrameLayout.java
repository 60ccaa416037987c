/*
 * A pull-to-refresh container built on PtrFrameLayout that drives an arrow image and a round
 * progress view from the pull distance, and flips the arrow repeatedly during a refresh. The
 * constructor installs a PullToRefreshListener as the handler. setAnimationView must be called
 * with the two views before any pull, since both position changes and rotations use them. Each
 * flip's end listener starts the next flip while isRefreshing() is true and resets the arrow when
 * it is not.
 */
package net.tortador.lanatus.view;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.tortador.lanatus.R;

import unnamed.FlipAnimation;
import unnamed.PullToRefreshListener;

/**
 * 下拉刷新FrameLayout 方便刷新事件的处理
 */

public class SSJPullToRefreshFrameLayout extends PtrFrameLayout {
    private ImageView               animationView;
    private PullToRefreshRoundView  roundView;
    private int                     rotationStep = 0;
    private boolean                 arrowToggle = true;


    public SSJPullToRefreshFrameLayout(Context context) {
        this(context, null);
    }

    public SSJPullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJPullToRefreshFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupPtrHandler();
    }

    private void setupPtrHandler(){
        setPtrHandler(new PullToRefreshListener(this));
    }

    @Override
    protected void onPositionChange(boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        super.onPositionChange(isUnderTouch, status, ptrIndicator);
        // Outside a refresh, percent is clamped to 0..1 and drives both the arrow's scale and the
        // ring progress. A value of 0.4 gives scale and progress 0.4, 1.3 gives 1, and any
        // negative value gives 0.
        final float percent = ptrIndicator.getCurrentPercent();
        if ( isRefreshing() ){
            animationView.setScaleX(1);
            animationView.setScaleY(1);
            roundView.setProgress(1.0f);
        } else {
            if ( percent < 0 ){
                animationView.setScaleX(0);
                animationView.setScaleY(0);
                roundView.setProgress(0);
            } else if ( percent > 1.0f){
                animationView.setScaleX(1);
                animationView.setScaleY(1);
                roundView.setProgress(1);
            } else {
                animationView.setScaleX(percent);
                animationView.setScaleY(percent);
                roundView.setProgress(percent);
            }
        }
    }

    /**
     * Each call flips the arrow through the next 90-degree quarter, cycling steps 0..3. Step 0
     * turns 0 to 90, step 1 turns 90 to 180, step 2 turns 180 to 270, and step 3 turns 270 to 360;
     * then the step wraps to 0.
     */
    public void startRotateAnimation(){
        // The image is swapped before the odd quarters 1 and 3, alternating pull_down02 and
        // pull_down01, so a full cycle shows each image for half a turn.
        if ( rotationStep % 2 != 0 ){
            final int image = arrowToggle ? R.mipmap.pull_down02 : R.mipmap.pull_down01;
            arrowToggle = !arrowToggle;
            animationView.setImageDrawable(getResources().getDrawable(image));
        }
        final float centerX = animationView.getWidth() / 2.0f;
        final float centerY = animationView.getHeight() / 2.0f;

        // The wrap comes after the parity check, which still gives the right answer because 4 is
        // even like 0.
        if ( rotationStep >= 4 ){
            rotationStep = 0;
        }

        float start = 0 + rotationStep * 90;
        float end = 90 + rotationStep * 90;
        FlipAnimation flipAnimation = new FlipAnimation(start, end, centerX, centerY, 0.0f, true);
        flipAnimation.setDuration(200);
        // Fill-after holds the arrow at the end angle until the next flip starts from that same
        // angle.
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        flipAnimation.setAnimationListener(new RotateAnimationListener());
        animationView.startAnimation(flipAnimation);
        rotationStep++;
    }

    public void setAnimationView(ImageView animationView, PullToRefreshRoundView roundView){
        this.animationView = animationView;
        this.roundView = roundView;
    }

    /**
     * Links the flips into a chain: each end either starts the next quarter or stops the cycle.
     */
    class RotateAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // When isRefreshing() is false, the chain stops and the arrow returns to its first image and step
            // 0.
            if ( !isRefreshing() ){
                rotationStep = 0;
                arrowToggle = true;
                animationView.setImageDrawable(getResources().getDrawable(R.mipmap.pull_down01));
            } else {
                startRotateAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
