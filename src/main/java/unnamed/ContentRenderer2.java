/*
 * Holds the arguments of one Compose Image call so that the runtime can replay it. invoke draws
 * the image again with the same painter, description, modifier, alignment, content scale, alpha
 * and color filter, passed to Image in that order.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.ContentScale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentRenderer2 implements Function2 {
  public final Painter state;
  public final String title;
  public final Modifier modifier;
  public final Alignment colors;
  public final ContentScale shape;
  public final float elevation;
  public final ColorFilter onAction;
  /**
   * Change bits from the first call; they are adjusted again on every replay.
   */
  public final int changedFlags;
  public final int mask;

  public ContentRenderer2(final Painter state, final String title, final Modifier modifier, final Alignment colors, final ContentScale shape, final float elevation, final ColorFilter onAction, final int changedFlags, final int mask) {
    this.state = state;
    this.title = title;
    this.modifier = modifier;
    this.colors = colors;
    this.shape = shape;
    this.elevation = elevation;
    this.onAction = onAction;
    this.changedFlags = changedFlags;
    this.mask = mask;
  }

  @Override
  public final Object invoke(final Object composer, final Object obj) {
    // The second argument is ignored. The low bit is set on the stored flags and
    // updateChangedFlags adjusts them before Image receives them, while mask passes through
    // unchanged.
    ImageKt.Image(state, title, modifier, colors, shape, elevation, onAction, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1), mask);
    return Unit.INSTANCE;
  }
}
