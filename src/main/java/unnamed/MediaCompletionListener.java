package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.DiceSoundService;

/**
 * The end of a sound a service plays; kind picks the service (0: DiceSoundService).
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int kind;

    public MediaCompletionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        switch (kind) {
            case 0:
                // The roll sound finished: the player is freed and the service stops.
                Log.d("DiceSoundService", "Dice roll sound completed");
                ((DiceSoundService) target).releasePlayerAndStop();
                break;
            default:
                throw new IllegalStateException("MediaCompletionListener kind " + kind + " has no case");
        }
    }
}
