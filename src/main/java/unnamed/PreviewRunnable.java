package unnamed;

import android.content.res.Resources;
import android.os.Handler;

import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;

import java.lang.ref.WeakReference;

/**
 * Packs the arguments of SettingsModePreviews.decodeInBackground into a Runnable so it can be posted
 * to a Handler. The preview is held only through a WeakReference, so a pending run does not keep
 * it reachable.
 */
public final class PreviewRunnable implements Runnable
{
    public final Resources resources;
    public final int previewId;
    public final Handler handler;
    public final WeakReference previewReference;
    public final int frameIndex;
    public final long delayMillis;

    public PreviewRunnable(Resources resources, int previewId, Handler handler, WeakReference previewReference, int frameIndex, long delayMillis) {
        this.resources = resources;
        this.previewId = previewId;
        this.handler = handler;
        this.previewReference = previewReference;
        this.frameIndex = frameIndex;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        SettingsModePreviews.decodeInBackground(
            this.resources,
            this.previewId,
            this.handler,
            this.previewReference,
            this.frameIndex,
            this.delayMillis
        );
    }
}
