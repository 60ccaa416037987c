/*
 * Plays one sound resource through a MediaPlayer. play starts it and sets LoopCompletionListener,
 * so when the first pass ends the sound restarts and loops from then on. If MediaPlayer.create
 * returned null, or after release cleared player, play, pause, resume and release do nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

    private int resId = -1;
    MediaPlayer player = null;
    private Boolean playing = false;

    public SoundPlayer(int resId, Context context) {
        this.resId = resId;
        player = MediaPlayer.create(context, resId);
    }

    public void play(){
        if(player != null){
            playing = true;
            player.start();
            player.setOnCompletionListener(new LoopCompletionListener(this));
        }
    }

    public void pause(){
        if(player != null){
            player.pause();
        }

    }

    public void resume(){
        if(player != null){
            player.start();
        }
    }

    public void release(){
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
    }
}
