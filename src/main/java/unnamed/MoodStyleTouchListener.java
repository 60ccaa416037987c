/*
 * Drives the mood view by touch phase. ACTION_DOWN shows the release hint and starts the scan, and
 * ACTION_UP shows the scanning text and takes the photo. Every other action is ignored.
 */
package unnamed;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import net.tortador.lanatus.view.SSJMoodStyleView;

/**
 * Shutter button: pressing starts the scan sweep over the camera circle (its top and its
 * diameter), releasing takes the photo.
 */
public class MoodStyleTouchListener implements View.OnTouchListener {
    private final SSJMoodStyleView moodView;

    public MoodStyleTouchListener(SSJMoodStyleView moodView) {
        this.moodView = moodView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SSJMoodStyleView.getToastView(moodView).setText(SSJMoodStyleView.releaseHint);
                Point center = SSJMoodStyleView.getCenterPoint(moodView);
                int radius = SSJMoodStyleView.getCircleRadius(moodView);
                // The sweep starts at the circle's top edge and spans its diameter: center y 500
                // with radius 150 gives top 350 and height 300.
                SSJMoodStyleView.getDelegate(moodView).onScanningPushed(center.y - radius, radius * 2);
                break;
            case MotionEvent.ACTION_UP:
                SSJMoodStyleView.getToastView(moodView).setText(SSJMoodStyleView.scanningText);
                SSJMoodStyleView.getDelegate(moodView).onTakePhoto();
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view's own touch handling. Whether ACTION_UP
        // arrives here depends on that handling claiming ACTION_DOWN.
        return false;
    }
}
