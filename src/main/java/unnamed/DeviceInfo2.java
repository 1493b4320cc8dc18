/*
 * Immutable value holding a device type number plus manufacturer and model strings. Equality, hash
 * and text form are each built from all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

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
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The exact class is required, so null or a subclass instance is never equal to this one.
        Class<?> cls = object != null ? object.getClass() : null;
        if (!DeviceInfo2.class.equals(cls)) {
            return false;
        }
        DeviceInfo2 other = (DeviceInfo2) object;
        // areEqual treats two null strings as equal.
        return this.type == other.type && Intrinsics.areEqual(this.manufacturer, other.manufacturer) && Intrinsics.areEqual(this.model, other.model);
    }

    @Override
    public final int hashCode() {
        int result = this.type;
        String manufacturer = this.manufacturer;
        // Null strings contribute 0. For example, type 2 with both strings null hashes to
        // (2*31+0)*31+0 = 1922.
        int hashCode = (result * 31) + (manufacturer != null ? manufacturer.hashCode() : 0);
        String model = this.model;
        return (hashCode * 31) + (model != null ? model.hashCode() : 0);
    }

    @Override
    public final String toString() {
        int type = this.type;
        String manufacturer = this.manufacturer;
        // Gives, for example, Device(type=1, manufacturer=A, model=B), with the closing
        // parenthesis appended after the model.
        return MiscUtils.appendStringAndChar(new StringBuilder("Device(type=").append(type).append(", manufacturer=").append(manufacturer).append(", model="), this.model, ')');
    }
}
