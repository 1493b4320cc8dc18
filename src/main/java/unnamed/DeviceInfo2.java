package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type. Equality and hash cover type, manufacturer and model, and either string may be null.
 */
public final class DeviceInfo2 {
    public final int type;
    public final String manufacturer;
    public final String model;

    public DeviceInfo2(int type, String manufacturer, String model) {
        this.type = type;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This is an exact class match, not instanceof, so a subclass instance never equals a
        // DeviceInfo2.
        Class<?> cls = obj != null ? obj.getClass() : null;
        if (!DeviceInfo2.class.equals(cls)) {
            return false;
        }
        DeviceInfo2 other = (DeviceInfo2) obj;
        return this.type == other.type && Intrinsics.areEqual(this.manufacturer, other.manufacturer) && Intrinsics.areEqual(this.model, other.model);
    }

    @Override
    public final int hashCode() {
        int result = this.type;
        String str = this.manufacturer;
        // A null string adds 0 to the hash, so two instances with null fields in the same places
        // hash alike.
        int hashCode = (result * 31) + (str != null ? str.hashCode() : 0);
        String str2 = this.model;
        return (hashCode * 31) + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        int i = this.type;
        String str = this.manufacturer;
        return MiscUtils.appendStringAndChar(new StringBuilder("Device(type=").append(i).append(", manufacturer=").append(str).append(", model="), this.model, ')');
    }
}
