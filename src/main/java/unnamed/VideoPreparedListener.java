/*
 * Forwards a video's prepared callback to ModePreview.onVideoPrepared, together with the ready
 * MediaPlayer and the view, video view and mute flag captured when the listener was built.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.renroza.liquidglass.widgets.helper.ModePreview;

public final class VideoPreparedListener
implements MediaPlayer.OnPreparedListener {
    public final View view;
    public final VideoView videoView;
    public final boolean muted;

    public VideoPreparedListener(View view, VideoView videoView, boolean muted) {
        this.view = view;
        this.videoView = videoView;
        this.muted = muted;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The mute flag is fixed at construction, so a change made later does not reach this
        // callback.
        ModePreview.onVideoPrepared(this.view, this.videoView, this.muted, mp);
    }
}
