package unnamed;

/**
 * The scope of a layout that composes its content once it knows its constraints (Compose
 * BoxWithConstraintsScope), as the tab bar reads it: constraints are the packed Constraints that
 * SizeUtils decodes. Scopes of the same constraints are equal, so content composed in one skips
 * when only the scope object is new.
 */
public final class ConstraintsScope {
    public final long constraints;

    public ConstraintsScope(long constraints) {
        this.constraints = constraints;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConstraintsScope && ((ConstraintsScope) other).constraints == constraints;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(constraints);
    }
}
