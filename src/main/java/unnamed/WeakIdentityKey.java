/*
 * Key that matches by identity (==) of its referent. It compares against another WeakIdentityKey
 * or a WeakKeyReference's current referent, and its hash is the stored hashValue rather than one
 * computed from the referent.
 */
package unnamed;

public final class WeakIdentityKey {
    public Object referent;
    public int hashValue;

    @Override
    public final boolean equals(Object other) {
        if (other instanceof WeakIdentityKey) {
            return ((WeakIdentityKey) other).referent == this.referent;
        }
        // Any object that is not a WeakIdentityKey is treated as a WeakKeyReference, and its get()
        // result is compared by identity.
        return ((WeakKeyReference) other).get() == this.referent;
    }

    @Override
    public final int hashCode() {
        // hashValue is not derived from referent, so whoever sets up the key must keep it
        // consistent with the hash used for matching references.
        return this.hashValue;
    }
}
