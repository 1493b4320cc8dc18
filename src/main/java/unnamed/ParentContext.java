package unnamed;

import androidx.compose.runtime.MovableContentStateReference;

/**
 * The composition context a movable content was composed in (Compose CompositionContext): gives
 * the state the content left behind when it was removed, or null when there is none.
 */
public interface ParentContext {
    Object resolveState(MovableContentStateReference reference);
}
