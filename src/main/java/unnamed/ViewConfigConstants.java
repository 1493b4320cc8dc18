/*
 * Reads the system tap timeout once, when the class initializes, and keeps it beside a constant
 * zero.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewConfigConstants {
    public static final long tapTimeout;
    public static final int zero;

    static {
        zero = 0;
        tapTimeout = ViewConfiguration.getTapTimeout();
    }
}
