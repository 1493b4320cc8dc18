/*
 * Defines a context element that carries a fixed name under one shared key. Equality and hashing
 * compare only that name, so any two instances are equal. toString renders the name in a
 * CoroutineName(...) form.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RoomInvalidationRefreshName extends ContextElement {
    /**
     * Key for [RoomInvalidationRefreshName].
     */
    public static final ElementKey KEY = new ElementKey(1);
    public final String name;

    public RoomInvalidationRefreshName() {
        // Every instance passes the same KEY to the superclass, so all instances share one key.
        super(KEY);
        this.name = "Room Invalidation Tracker Refresh";
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RoomInvalidationRefreshName) {
                RoomInvalidationRefreshName that = (RoomInvalidationRefreshName)other;
                // The name is the same constant for every instance, so this test passes for any
                // two instances.
                if (Intrinsics.areEqual(this.name, that.name)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CoroutineName(");
        sb.append(this.name);
        sb.append(')');
        return sb.toString();
    }
}
