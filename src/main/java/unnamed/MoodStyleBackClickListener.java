/*
 * Hands any tap on the attached view to the mood view's delegate as onBackClicked.
 */
package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJMoodStyleView;

public class MoodStyleBackClickListener implements View.OnClickListener {
    private final SSJMoodStyleView moodView;

    public MoodStyleBackClickListener(SSJMoodStyleView moodView) {
        this.moodView = moodView;
    }

    @Override
    public void onClick(View v) {
        SSJMoodStyleView.getDelegate(moodView).onBackClicked();
    }
}
