package unnamed;

import java.util.WeakHashMap;

/**
 * View-keyed state that ViewCompat keeps for views (their property animators), held weakly.
 */
public final class ViewCompatRegistry {
    private ViewCompatRegistry() {
    }

    public static final WeakHashMap viewMap = new WeakHashMap();
}
