package unnamed;

/**
 * Whether the push SDK's identity verification is available to the app (the feature) and switched
 * on for its current user (active).
 */
public interface IdentityVerification {
    boolean isFeatureEnabled();

    boolean isActive();
}
