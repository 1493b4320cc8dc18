package unnamed;

/**
 * Holds the arguments of one ContentComposables.render call so it can be run again with a
 * composer.
 */
public final class ContentRenderer2 implements TwoArgFunction {
  public final PainterBase state;
  public final String title;
  public final ComposeModifier modifier;
  public final ContentColors colors;
  public final Shape2 shape;
  public final float elevation;
  public final ActionHandler2 onAction;
  public final int changedFlags;
  public final int mask;

  public ContentRenderer2(final PainterBase state, final String title, final ComposeModifier modifier, final ContentColors colors, final Shape2 shape, final float elevation, final ActionHandler2 onAction, final int changedFlags, final int mask) {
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
    // The second argument is ignored. The first must be a ComposeContext, or the cast throws
    // ClassCastException.
    ContentComposables.render(state, title, modifier, colors, shape, elevation, onAction, (ComposeContext) composer, ChangedFlags.updateChangedFlags(changedFlags | 1), mask);
    return UnitValue.INSTANCE;
  }
}
