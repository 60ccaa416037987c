package unnamed;

import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * One of TextEllipsizer's dots: it hops up by half the text's ascent and back once per loop of
 * duration ms. The hop takes the first ratio of the loop and starts position * charDuration ms
 * late, so the dots hop one after another. It runs while the TextView is attached to a window.
 */
public class EllipsizeSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener,
        View.OnAttachStateChangeListener {
    private final WeakReference<TextView> textViewRef;
    private final int duration;
    private final int delay;
    private final float ratio;
    private ValueAnimator animator;
    private float jumpHeight;
    private int shift = 0;

    public EllipsizeSpan(TextView textView, int duration, int position, int charDuration, float ratio) {
        this.textViewRef = new WeakReference<TextView>(textView);
        this.duration = duration;
        this.delay = charDuration * position;
        this.ratio = ratio;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        startIfNeeded(tp);
        tp.baselineShift += shift;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        startIfNeeded(tp);
        tp.baselineShift += shift;
    }

    private void startIfNeeded(TextPaint tp) {
        if (animator != null) {
            return;
        }
        TextView textView = textViewRef.get();
        if (textView == null) {
            return;
        }
        // The ascent is negative, so the hop moves the dot up.
        jumpHeight = tp.ascent() / 2;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        textView.addOnAttachStateChangeListener(this);
        if (textView.getWindowToken() != null) {
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView textView = textViewRef.get();
        if (textView == null) {
            animation.cancel();
            return;
        }
        float fraction = animation.getAnimatedFraction();
        shift = fraction < ratio ? (int) (jumpHeight * Math.sin(Math.PI * fraction / ratio)) : 0;
        textView.invalidate();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        animator.cancel();
        shift = 0;
    }
}
