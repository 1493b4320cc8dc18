package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The result of measuring a layout (Compose MeasureResult): its size, alignment lines and rulers,
 * and placeChildren, which places what it measured.
 */
public interface LayoutResult {
    int getWidth();

    int getHeight();

    Map getAlignmentLines();

    Function1 getRulers();

    void placeChildren();
}
