/*
 * Immutable value that pairs an optional APK version code with a platform version, and builds
 * equality, hashing and its text form from both fields. The one-argument constructor leaves the
 * version code null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class HealthConnectVersionInfo {
    public final Long apkVersionCode;
    public final HealthConnectPlatformVersion platformVersion;

    public HealthConnectVersionInfo(Long apkVersionCode, HealthConnectPlatformVersion healthConnectPlatformVersion) {
        this.apkVersionCode = apkVersionCode;
        this.platformVersion = healthConnectPlatformVersion;
    }

    public HealthConnectVersionInfo(HealthConnectPlatformVersion healthConnectPlatformVersion) {
        this.apkVersionCode = null;
        this.platformVersion = healthConnectPlatformVersion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HealthConnectVersionInfo)) {
            return false;
        }
        HealthConnectVersionInfo healthConnectVersionInfo = (HealthConnectVersionInfo) o;
        // Intrinsics.areEqual treats two nulls as equal, so two instances without a version code
        // are compared by platform version alone.
        if (!Intrinsics.areEqual(this.apkVersionCode, healthConnectVersionInfo.apkVersionCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.platformVersion, healthConnectVersionInfo.platformVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Long l = this.apkVersionCode;
        // A null version code contributes 0. For example, code 5 gives 5 * 31 = 155 plus the
        // platform hash. platformVersion is dereferenced directly, so hashCode needs it to be
        // non-null.
        return this.platformVersion.hashCode() + ((l == null ? 0 : l.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "HealthConnectVersionInfo(apkVersionCode=" + this.apkVersionCode + ", platformVersion=" + this.platformVersion + ")";
    }
}
