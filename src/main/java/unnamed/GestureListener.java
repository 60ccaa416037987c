/*
 * Gesture callbacks for a GestureImageView that consume down, scroll and double-tap events. On a
 * double tap, a scale about the view's center is posted onto the view's shared matrix and the
 * matrix is applied again.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import me.nereo.multi_image_selector.view.GestureImageView;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final GestureImageView imageView;

        public GestureListener(GestureImageView gestureImageView) {
            super();
            this.imageView = gestureImageView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            imageView.matrix.postScale(1.0f, 1.0f, imageView.centerX, imageView.centerY);
            this.imageView.setImageMatrix(imageView.matrix);
            return true;
        }
    }
