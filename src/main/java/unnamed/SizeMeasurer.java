package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

/**
 * The measure methods take a layout direction; the minimum-size methods do not.
 */
public interface SizeMeasurer {
    int getMinHeight(ym2 receiver);

    int getMinWidth(ym2 receiver);

    int measureHeight(ym2 receiver, LayoutDirection layoutDirection);

    int measureWidth(ym2 receiver, LayoutDirection layoutDirection);
}
