package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.renroza.liquidglass.widgets.services.DiceSoundService;

/**
 * A playback error of a sound a service plays; kind picks the service (0: DiceSoundService).
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int kind;

    public MediaErrorListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Returns true: the error is handled, so the completion listener does not fire as well. */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (kind) {
            case 0:
                Log.e("DiceSoundService", "MediaPlayer error: what=" + what + ", extra=" + extra);
                ((DiceSoundService) target).releasePlayerAndStop();
                return true;
            default:
                throw new IllegalStateException("MediaErrorListener kind " + kind + " has no case");
        }
    }
}
