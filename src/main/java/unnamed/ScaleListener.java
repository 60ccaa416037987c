/*
 * Applies each pinch step to the GestureImageView's shared matrix, scaling about the view's center
 * by the detector's factor.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import me.nereo.multi_image_selector.view.GestureImageView;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        final GestureImageView imageView;

        public ScaleListener(GestureImageView gestureImageView) {
            super();
            this.imageView = gestureImageView;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            imageView.matrix.postScale(scaleFactor, scaleFactor, imageView.centerX, imageView.centerY);
            this.imageView.setImageMatrix(imageView.matrix);
            // Returning true makes the next factor relative to this event, so two steps of 1.1
            // compound to 1.21 in the matrix.
            return true;
        }
    }
