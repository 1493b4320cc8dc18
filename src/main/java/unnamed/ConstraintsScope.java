package unnamed;

/**
 * The scope of a layout that composes its content once it knows its constraints (Compose
 * BoxWithConstraintsScope), as the tab bar reads it: constraints are the packed Constraints that
 * SizeUtils decodes.
 */
public final class ConstraintsScope {
    public final long constraints;

    public ConstraintsScope(long constraints) {
        this.constraints = constraints;
    }
}
