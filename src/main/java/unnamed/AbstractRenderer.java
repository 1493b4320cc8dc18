package unnamed;

import androidx.compose.runtime.saveable.SaverScope;

/**
 * Adds no members, so concrete subclasses must implement the abstract Callbacks methods. It is
 * also the scope that Compose's savers save in (SaverScope): a subclass says which values it can
 * keep.
 */
public abstract class AbstractRenderer implements Callbacks, SaverScope {

}
