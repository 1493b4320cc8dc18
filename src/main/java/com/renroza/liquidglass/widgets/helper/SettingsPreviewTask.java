package com.renroza.liquidglass.widgets.helper;

/**
 * Carries the mode and timestamp fixed at construction. run() passes them unchanged, so the target
 * sees the values from scheduling time.
 */
public final class SettingsPreviewTask implements Runnable {
    public final SettingsModePreviews previews;
    public final int mode;
    public final long timestamp;

    public SettingsPreviewTask(final SettingsModePreviews previews, final int mode, final long timestamp) {
        this.previews = previews;
        this.mode = mode;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final long timestamp = this.timestamp;
        this.previews.finishPlayback(mode, timestamp);
    }
}
