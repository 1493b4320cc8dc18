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

    /**
     * Adds the records to pop back to the entry of the given id (all of them for a negative id;
     * flags 1 pops that entry too) to the lists; false when there is nothing to pop
     * (popBackStackState).
     */
    public final boolean P(java.util.ArrayList records, java.util.ArrayList isRecordPop, int id, int flags) {
        return popBackStackState(records, isRecordPop, null, id, flags);
    }
}
