package unnamed;

import android.media.MediaPlayer;

// Restarts the sound on completion and sets it to loop.
class LoopCompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundPlayer soundPlayer;

    LoopCompletionListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        soundPlayer.player.start();
        soundPlayer.player.setLooping(true);
    }
}
