package unnamed;

import java.util.Objects;

/**
 * One snapshot of the liquid dock settings, as DockSettings stores them in DockPrefs. width,
 * vertical, horizontal and corner are fractions (0.6 shows as 60 on the overlay slider), height is
 * in dp. Instances never change: the dock editor makes a new one for each edit.
 */
public final class StabilityInfo {
    public final boolean enabled;
    public final float width;
    public final float height;
    public final float vertical;
    public final float horizontal;
    public final float corner;

    public StabilityInfo(boolean enabled, float width, float height, float vertical, float horizontal, float corner) {
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.vertical = vertical;
        this.horizontal = horizontal;
        this.corner = corner;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StabilityInfo)) {
            return false;
        }
        StabilityInfo that = (StabilityInfo) other;
        return enabled == that.enabled && Float.compare(width, that.width) == 0
                && Float.compare(height, that.height) == 0 && Float.compare(vertical, that.vertical) == 0
                && Float.compare(horizontal, that.horizontal) == 0 && Float.compare(corner, that.corner) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, width, height, vertical, horizontal, corner);
    }

    @Override
    public String toString() {
        return "StabilityInfo(enabled=" + enabled + ", width=" + width + ", height=" + height + ", vertical="
                + vertical + ", horizontal=" + horizontal + ", corner=" + corner + ")";
    }
}
