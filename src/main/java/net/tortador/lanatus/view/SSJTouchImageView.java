/*
 * Turns pinch, drag and tap gestures into image zoom, pan and close actions. Every touch goes to
 * two detectors: the scale detector zooms the image and the gesture detector pans it, resets it or
 * closes the pager. The shared matrix and the zoomed flag carry state between them. A first pinch
 * copies the fitted transform into the matrix and switches to matrix scaling, and a double tap
 * switches back to fit-center.
 */
package net.tortador.lanatus.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of one SSJImagePagerActivity page: pinch to zoom, drag to move a zoomed image, double
 * tap to fit it again. A single tap sends the "finish" broadcast that closes the pager.
 */
public class SSJTouchImageView extends ImageView {

    /**
     * The zoom and pan transform, shown only while scaleType is MATRIX.
     */
    private Matrix matrix = new Matrix();
    /**
     * True from the first pinch until a double tap; while it is true the image pans and the parent
     * may not intercept touches.
     */
    private boolean zoomed = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public SSJTouchImageView(Context context) {
        this(context, null);
    }

    public SSJTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSJTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view starts unzoomed, matching zoomed = false.
        setScaleType(ScaleType.FIT_CENTER);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // GestureDetector confirms a single tap only once no second tap follows, so a
                // double tap does not close the pager.
                getContext().sendBroadcast(new Intent("finish"));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The matrix is left as it is; the next onScaleBegin overwrites it from the fitted
                // image.
                zoomed = false;
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomed) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated. A finger moving 30 px right gives distanceX = -30 and shifts the
                // image +30.
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (!zoomed) {
                    // Start from the fitted image.
                    matrix.set(getImageMatrix());
                    // The matrix is copied before the scale type changes, so the image keeps its
                    // fitted place instead of jumping.
                    setScaleType(ScaleType.MATRIX);
                    zoomed = true;
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Each factor is relative to the previous event, so the steps multiply: 1.1 then
                // 1.1 gives 1.21. The focus point stays fixed on screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zoomed image keeps the drag from turning the page.
        if (zoomed && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, so a pinch and a tap or drag can be recognised from the
        // same stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
