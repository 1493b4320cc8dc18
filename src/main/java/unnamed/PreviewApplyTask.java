/*
 * Runnable that stores a tile index and a stamp. When it runs later, it calls finishPlayback on
 * the SettingsModePreviews host with exactly those captured values.
 */
package unnamed;

import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;

/**
 * Runs {@link SettingsModePreviews#runFinishPlayback} for the given tile and stamp.
 */
public final class PreviewApplyTask implements Runnable {

    public final SettingsModePreviews host;
    public final int tile;
    public final long stamp;

    public PreviewApplyTask(SettingsModePreviews host, int tile, long stamp) {
        this.host = host;
        this.tile = tile;
        this.stamp = stamp;
    }

    @Override
    public void run() {
        host.finishPlayback(tile, stamp);
    }
}
