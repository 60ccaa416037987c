/* Small replacement for the FancyCoverFlow library's view: a Gallery whose items away from the
 * centre are scaled down (about a vertical pivot set by the scale-down gravity), turned about
 * the Y axis and desaturated, each in proportion to their distance from the centre. Unselected
 * items take Gallery's own unselected alpha. */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {
    private float unselectedScale = 1.0f;
    private float scaleDownGravity = 0.5f;
    private int maxRotation = 0;
    private float unselectedSaturation = 1.0f;

    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint saturationPaint = new Paint();

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    /**
     * Where the vertical pivot of the scaling lies: 0 the top of an item, 1 its bottom.
     */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    /**
     * -1 for an item half the width or more left of the centre, 0 at the centre, 1 right.
     */
    private float offsetOf(View child) {
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        if (center <= 0) {
            return 0;
        }
        return Math.max(-1f, Math.min(1f, (childCenter - center) / center));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        float offset = offsetOf(child);
        float amount = Math.abs(offset);
        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * scaleDownGravity;
        if (maxRotation != 0 && amount > 0) {
            camera.save();
            camera.rotateY(-maxRotation * offset);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * amount;
        if (scale != 1f) {
            matrix.postScale(scale, scale, pivotX, pivotY);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - (1f - unselectedSaturation) * Math.abs(offsetOf(child));
        if (saturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        colorMatrix.setSaturation(saturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
                child.getBottom(), saturationPaint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return more;
    }
}
