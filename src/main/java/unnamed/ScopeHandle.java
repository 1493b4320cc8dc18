package unnamed;

/**
 * A recompose scope held in a slot (Compose RecomposeScopeImpl); released when its slot is
 * overwritten or removed.
 */
public interface ScopeHandle {
    void release();
}
