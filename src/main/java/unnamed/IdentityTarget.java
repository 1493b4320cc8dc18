package unnamed;

/**
 * Which identity a user request goes to: the alias label (onesignal_id or external_id), its value,
 * and the hashed value that proves it when identity verification is on (null otherwise).
 */
public final class IdentityTarget {
    public final String label;
    public final String value;
    public final String hash;

    public IdentityTarget(String label, String value, String hash) {
        this.label = label;
        this.value = value;
        this.hash = hash;
    }
}
