/*
 * Arranges sizes within totalSize, writing positions into outPosition; the default spacing is
 * zero.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public interface SpacingProvider {
    default float getDefaultSpacing() {
        return 0.0f;
    }

    void arrange(Request3 density, int totalSize, int[] size, LayoutDirection layoutDirection, int[] outPosition);
}
