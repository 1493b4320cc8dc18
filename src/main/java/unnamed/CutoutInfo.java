package unnamed;

import android.view.DisplayCutout;

import java.util.Objects;

/**
 * The display cutout that window insets report (androidx.core's DisplayCutoutCompat).
 */
public final class CutoutInfo {
    public final DisplayCutout cutout;

    public CutoutInfo(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CutoutInfo && Objects.equals(cutout, ((CutoutInfo) other).cutout);
    }

    @Override
    public int hashCode() {
        return cutout == null ? 0 : cutout.hashCode();
    }
}
