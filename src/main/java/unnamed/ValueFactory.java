/*
 * Builds a ShapeOutline from a long value, a LayoutDirection and a Request3.
 */
package unnamed;

import androidx.compose.ui.unit.LayoutDirection;

public interface ValueFactory {
    ShapeOutline create(long value, LayoutDirection layoutDirection, Request3 request);
}
