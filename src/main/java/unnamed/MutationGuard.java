package unnamed;

/** Refuses a change to a map that was made immutable. */
public final class MutationGuard {
    public static void reject() {
        throw new UnsupportedOperationException();
    }
}
