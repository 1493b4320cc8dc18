/*
 * A single shared Serializable value with no state; equals is not overridden, so instances compare
 * by identity.
 */
package unnamed;

import java.io.Serializable;

public final class VoidValue implements Serializable {
    public static final VoidValue INSTANCE = new VoidValue();
}
