package unnamed;

import android.view.View;

import net.tortador.lanatus.view.SSJMoodStyleView;

/**
 * Music button: switches the music on or off and applies it.
 */
public class MoodStyleToggleClickListener implements View.OnClickListener {
    private final SSJMoodStyleView moodView;

    public MoodStyleToggleClickListener(SSJMoodStyleView moodView) {
        this.moodView = moodView;
    }

    @Override
    public void onClick(View v) {
        SSJMoodStyleView.setMusicState(moodView, !SSJMoodStyleView.isMusicOn(moodView));
        SSJMoodStyleView.refreshMusicState(moodView);
    }
}
