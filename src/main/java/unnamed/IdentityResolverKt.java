/*
 * Chooses which user identity a OneSignal operation is sent under. resolveIdentity returns an
 * IdentityTarget holding an alias label, an id and an optional hash. resolveExternalId returns
 * just the hashed external id under the same conditions, or null.
 */
package unnamed;

import com.onesignal.debug.LogLevel;

public abstract class IdentityResolverKt {
    // Uses the external id when identity verification is active, otherwise the onesignal id.
    public static final IdentityTarget resolveIdentity(UserOperation userOperation, String onesignalId, IdHasher idHasher, IdentityVerification identityVerification) {
        if (identityVerification.isFeatureEnabled()) {
            if (!identityVerification.isActive()) {
                return new IdentityTarget("onesignal_id", onesignalId, null);
            }
            String externalId = userOperation.getExternalId();
            // A null external id while verification is active falls back to onesignal_id with an
            // error log, rather than failing the operation.
            if (externalId == null) {
                OneSignalLogger.logWithThrowable(LogLevel.ERROR, "IV active but op has null externalId; falling back to onesignal_id", null);
                return new IdentityTarget("onesignal_id", onesignalId, null);
            }
            // Only the external-id target carries a hash, computed by idHasher; every onesignal_id
            // target carries null.
            return new IdentityTarget("external_id", externalId, idHasher.hash(externalId));
        }
        return new IdentityTarget("onesignal_id", onesignalId, null);
    }

    /**
     * Returns null in exactly the cases where resolveIdentity targets onesignal_id.
     */
    public static final String resolveExternalId(UserOperation userOperation, IdHasher idHasher, IdentityVerification identityVerification) {
        if (identityVerification.isFeatureEnabled() && identityVerification.isActive()) {
            String externalId = userOperation.getExternalId();
            if (externalId != null) {
                return idHasher.hash(externalId);
            }
        }
        return null;
    }
}
