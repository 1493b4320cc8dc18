package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The scope a layout measures in (Compose MeasureScope): its density and direction, and layout,
 * which gives the measured size with its alignment lines and the block that places the children.
 */
public interface NestedScrollState extends Request3 {
    androidx.compose.ui.unit.LayoutDirection getLayoutDirection();

    MeasureOutcome layout(int width, int height, Map alignmentLines, Function1 placementBlock);
}
