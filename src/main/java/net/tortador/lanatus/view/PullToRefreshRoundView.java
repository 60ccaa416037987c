/*
 * Draws a full track circle and, over it, an arc clockwise from 12 o'clock. The arc's sweep is the
 * progress times 360 degrees, and each setProgress call redraws the view.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.tortador.lanatus.R;

/**
 * Ring of the pull-to-refresh header: a faint circle with an arc that grows with the pull
 * (setProgress, 0 to 1) and is whole once the pull is far enough to refresh.
 */
public class PullToRefreshRoundView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;

    public PullToRefreshRoundView(Context context) {
        this(context, null);
    }

    public PullToRefreshRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp converted to pixels, shared by both paints.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(getResources().getColor(R.color.black_40));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(getResources().getColor(R.color.bar_yellow));
    }

    public void setProgress(float progress) {
        // Not clamped: 0.25 draws a quarter arc, and 1 or more draws the full ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the line is not clipped at the view's edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        canvas.drawArc(bounds, -90, 360 * progress, false, arcPaint);
    }
}
