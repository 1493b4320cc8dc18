package unnamed;

/**
 * The measure methods take a layout direction; the minimum-size methods do not.
 */
public interface SizeMeasurer {
    int getMinHeight(ym2 receiver);

    int getMinWidth(ym2 receiver);

    int measureHeight(ym2 receiver, nc2 layoutDirection);

    int measureWidth(ym2 receiver, nc2 layoutDirection);
}
