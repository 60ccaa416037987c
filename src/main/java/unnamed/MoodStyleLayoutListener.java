package unnamed;

import android.view.ViewTreeObserver;

import net.tortador.lanatus.view.SSJMoodStyleView;

/**
 * Sizes the mood overlay once the hint text has its position, then stops listening.
 */
public class MoodStyleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SSJMoodStyleView moodView;

    public MoodStyleLayoutListener(SSJMoodStyleView moodView) {
        this.moodView = moodView;
    }

    @Override
    public void onGlobalLayout() {
        SSJMoodStyleView.adjustLayoutFor(moodView);
        SSJMoodStyleView.getToastView(moodView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        moodView.invalidate();
    }
}
