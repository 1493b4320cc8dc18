/*
 * Value holder for a crash-storage path, an app package id and an app version, plus an optional
 * Context and an optional ValueSupplier2. It has field-wise equals, hashCode and toString. The
 * three strings are required, while the Context and supplier may be null.
 */
package unnamed;

import android.content.Context;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OtelPlatformConfig {
    public final String crashStoragePath;
    public final String appPackageId;
    public final String appVersion;
    public final Context context;
    public final ValueSupplier2 isInForeground;

    /**
     * Bit 8 of i replaces the passed context with null, and bit 16 does the same for the supplier.
     * For example, i = 24 stores null for both, and i = 8 keeps the supplier.
     */
    public /* synthetic */ OtelPlatformConfig(String crashStoragePath, String appPackageId, String appVersion, Context context, ValueSupplier2 isInForeground, int i, DefaultConstructorMarker marker) {
        this(crashStoragePath, appPackageId, appVersion, (i & 8) != 0 ? null : context, (i & 16) != 0 ? null : isInForeground);
    }

    public OtelPlatformConfig(String crashStoragePath, String appPackageId, String appVersion, Context context, ValueSupplier2 isInForeground) {
        // getClass throws NullPointerException on a null string, so the three strings are never
        // null once constructed.
        crashStoragePath.getClass();
        appPackageId.getClass();
        appVersion.getClass();
        this.crashStoragePath = crashStoragePath;
        this.appPackageId = appPackageId;
        this.appVersion = appVersion;
        this.context = context;
        this.isInForeground = isInForeground;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OtelPlatformConfig)) {
            return false;
        }
        OtelPlatformConfig otelPlatformConfig = (OtelPlatformConfig) other;
        // areEqual treats two nulls as equal, so configs with no context and no supplier can still
        // match.
        return Intrinsics.areEqual(this.crashStoragePath, otelPlatformConfig.crashStoragePath) && Intrinsics.areEqual(this.appPackageId, otelPlatformConfig.appPackageId) && Intrinsics.areEqual(this.appVersion, otelPlatformConfig.appVersion) && Intrinsics.areEqual(this.context, otelPlatformConfig.context) && Intrinsics.areEqual(this.isInForeground, otelPlatformConfig.isInForeground);
    }

    public int hashCode() {
        // The three strings are folded in through StringFormatter.accumulateHash, then the
        // context's hash is added (0 if null). The total is multiplied by 31 and the supplier's
        // hash is added (0 if null), in line with equals.
        int g = (StringFormatter.accumulateHash(this.appVersion, StringFormatter.accumulateHash(this.appPackageId, this.crashStoragePath.hashCode() * 31, 31), 31) + (this.context == null ? 0 : this.context.hashCode())) * 31;
        ValueSupplier2 valueSupplier2 = this.isInForeground;
        return g + (valueSupplier2 == null ? 0 : valueSupplier2.hashCode());
    }

    public String toString() {
        return "OtelPlatformProviderConfig(crashStoragePath=" + this.crashStoragePath + ", appPackageId=" + this.appPackageId + ", appVersion=" + this.appVersion + ", context=" + this.context + ", getIsInForeground=" + this.isInForeground + ")";
    }
}
