/*
 * Contract for minimum and measured width and height against a measure scope; the measured sizes
 * also take a layout direction.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public interface SizeMeasurer {
    int getMinHeight(SizeMeasureScope receiver);

    int getMinWidth(SizeMeasureScope receiver);

    int measureHeight(SizeMeasureScope receiver, LayoutDirection layoutDirection);

    int measureWidth(SizeMeasureScope receiver, LayoutDirection layoutDirection);
}
