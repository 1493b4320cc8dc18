package unnamed;

import android.content.ComponentName;

/**
 * One placed widget of a relocation pass: its id, its provider and the marker colour it is
 * painted in, all fixed at construction.
 */
public final class ProfileComponent {
    public final int widgetId;
    public final ComponentName provider;
    public final int markerColor;

    public ProfileComponent(int widgetId, ComponentName provider, int markerColor) {
        this.widgetId = widgetId;
        this.provider = provider;
        this.markerColor = markerColor;
    }
}
