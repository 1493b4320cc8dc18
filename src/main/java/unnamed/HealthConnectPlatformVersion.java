/*
 * Value holder for an optional SDK extension version that is compared and hashed by that one
 * field, and that reports a fixed build version code of 34 in its text form.
 */
package unnamed;

import java.util.Objects;

public final class HealthConnectPlatformVersion {
    public final Integer sdkExtensionVersion;

    public HealthConnectPlatformVersion(Integer sdkExtensionVersion) {
        this.sdkExtensionVersion = sdkExtensionVersion;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof HealthConnectPlatformVersion)) {
            return false;
        }
        HealthConnectPlatformVersion other = (HealthConnectPlatformVersion) object;
        // Objects.equals lets two null versions count as equal.
        if (!Objects.equals(this.sdkExtensionVersion, other.sdkExtensionVersion)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Null hashes as 0, so a null version gives 1054 (34 * 31) and version 5 gives 1059.
        return Objects.hashCode(this.sdkExtensionVersion) + (Integer.hashCode(34) * 31);
    }

    public final String toString() {
        return "HealthConnectPlatformVersion(buildVersionCode=34, sdkExtensionVersion=" + this.sdkExtensionVersion + ")";
    }
}
