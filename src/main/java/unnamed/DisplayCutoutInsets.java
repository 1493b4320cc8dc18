/*
 * Insets implementation that adds display-cutout handling on top of InsetsBaseImpl. It wraps the
 * platform cutout in DisplayCutoutCompat and produces cutout-consumed copies as new holders.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends InsetsBaseImpl {

    public DisplayCutoutInsets(InsetsHolder holder, WindowInsets insets) {
        super(holder, insets);
    }

    public DisplayCutoutInsets(InsetsHolder holder, DisplayCutoutInsets platformInsets) {
        super(holder, platformInsets);
    }

    @Override
    public InsetsHolder consumeDisplayCutout() {
        // This object is left unchanged; a new InsetsHolder is built from the platform insets with
        // the cutout consumed.
        return InsetsHolder.create(null, platformInsets.consumeDisplayCutout());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DisplayCutoutInsets)) return false;

        DisplayCutoutInsets otherInsets = (DisplayCutoutInsets) other;
        // Equality also requires matching stable insets and cutout. hashCode hashes only
        // platformInsets, which equal objects always share, so the two stay consistent.
        return Objects.equals(platformInsets, otherInsets.platformInsets) && Objects.equals(stableInsets, otherInsets.stableInsets)
                && InsetsBase.equalsCutout(cutout, otherInsets.cutout);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = platformInsets.getDisplayCutout();
        // When the window has no cutout, the method returns null rather than an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return new DisplayCutoutCompat(displayCutout);
    }

    @Override
    public int hashCode() {
        return platformInsets.hashCode();
    }
}
