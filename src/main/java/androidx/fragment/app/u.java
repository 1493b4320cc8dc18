package androidx.fragment.app;

/**
 * FragmentManager under the name R8 gave it, with the members its callers use under R8's names:
 * G tells whether logging of the level is on, d0 unregisters lifecycle callbacks.
 */
public class u extends FragmentManager {

    public static boolean G(int level) {
        return FragmentManager.isLoggingEnabled(level);
    }

    public final void d0(FragmentManager.FragmentLifecycleCallbacks callbacks) {
        unregisterFragmentLifecycleCallbacks(callbacks);
    }

    /** Runs the pending fragment transactions (execPendingActions). */
    public final boolean x(boolean allowStateLoss) {
        return execPendingActions(allowStateLoss);
    }
}
