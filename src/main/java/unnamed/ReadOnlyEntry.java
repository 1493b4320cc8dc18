/*
 * Immutable map entry whose behaviour depends on kind. With kind 0 it follows the Map.Entry
 * contract: it compares and hashes by key and value and prints key=value. With any other kind,
 * equals, hashCode and toString fall back to Object identity. The getters return the stored fields
 * for every kind, and setValue always throws, which keeps the entry read-only.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public class ReadOnlyEntry implements Map.Entry, KMappedMarker {
    public final int kind;
    public final Object key;
    public final Object value;

    public ReadOnlyEntry(int kind, Object key, Object value) {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    @Override // java.util.Map.Entry
    public boolean equals(Object other) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = null;
                if (other instanceof Map.Entry) {
                    entry = (Map.Entry) other;
                }
                // Any Map.Entry with an equal key and value matches, including entries of other
                // classes; Intrinsics.areEqual treats two nulls as equal.
                return entry != null && Intrinsics.areEqual(entry.getKey(), this.key) && Intrinsics.areEqual(entry.getValue(), getValue());
            default:
                return super.equals(other);
        }
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        switch (this.kind) {
            case 0:
                return this.key;
            default:
                return this.key;
        }
    }

    @Override // java.util.Map.Entry
    public Object getValue() {
        switch (this.kind) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }

    @Override // java.util.Map.Entry
    public int hashCode() {
        switch (this.kind) {
            case 0:
                Object key = getKey();
                int i = 0;
                // A null key or value hashes to 0, so key "a" (hash 97) with a null value gives 97
                // ^ 0 = 97.
                int hashCode = key == null ? 0 : key.hashCode();
                Object value = getValue();
                if (value != null) {
                    i = value.hashCode();
                }
                return hashCode ^ i;
            default:
                return super.hashCode();
        }
    }

    @Override // java.util.Map.Entry
    public Object setValue(Object newValue) {
        switch (this.kind) {
            case 0:
                // Both branches throw, so no kind allows mutation.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override // java.util.Map.Entry
    public String toString() {
        switch (this.kind) {
            case 0:
                // With key "a" and value 1 this prints a=1.
                return this.key + "=" + getValue();
            default:
                return super.toString();
        }
    }
}
