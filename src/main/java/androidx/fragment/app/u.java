package androidx.fragment.app;

/**
 * FragmentManager under the name R8 gave it, with the members its callers use under R8's names:
 * G tells whether logging of the level is on, d0 unregisters lifecycle callbacks, C is the queue of
 * fragments that launched an activity or intent sender for a result (mLaunchedFragments), c_2 the
 * fragment store's lookup by who.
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

    public final LaunchedFragments C = new LaunchedFragments(this);
    public final FragmentLookup c_2 = new FragmentLookup(this);

    /**
     * The manager's launched-fragment queue (mLaunchedFragments), whose entries are taken as
     * records of the launching fragment's who and request code.
     */
    public static final class LaunchedFragments {
        private final FragmentManager manager;

        LaunchedFragments(FragmentManager manager) {
            this.manager = manager;
        }

        private static Object record(FragmentManager.LaunchedFragmentInfo info) {
            return info == null ? null : new unnamed.LaunchedFragmentRecord(info.mWho, info.mRequestCode);
        }

        /** Takes the oldest launch; null when none is pending. */
        public Object pollFirst() {
            return record(manager.mLaunchedFragments.pollFirst());
        }

        /** Takes the newest launch; null when none is pending. */
        public Object pollLast() {
            return record(manager.mLaunchedFragments.pollLast());
        }
    }

    /** The fragment store's lookup (FragmentStore.findFragmentByWho): c finds a fragment by who. */
    public static final class FragmentLookup {
        private final FragmentManager manager;

        FragmentLookup(FragmentManager manager) {
            this.manager = manager;
        }

        public Fragment c(String who) {
            return manager.findFragmentByWho(who);
        }
    }
}
