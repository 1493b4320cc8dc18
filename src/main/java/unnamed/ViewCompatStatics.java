package unnamed;

import java.util.WeakHashMap;

/**
 * AndroidX core's ViewCompat as R8 left it (obfuscated): a holds the property animators made for
 * views, weakly keyed by view.
 */
public final class ViewCompatStatics {
    public static final WeakHashMap a = new WeakHashMap();

    private ViewCompatStatics() {
    }
}
