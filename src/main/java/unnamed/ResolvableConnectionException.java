/*
 * Checked exception carrying a Google Play services ConnectionResult. The constructor uses
 * Preconditions.checkArgument to reject a result that has no resolution, which throws
 * IllegalArgumentException.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionResult result;

    public ResolvableConnectionException(ConnectionResult result) {
        com.google.android.gms.common.internal.Preconditions.checkArgument(result.hasResolution(), "ResolvableConnectionException can only be created with a connection result containing a resolution.");
        this.result = result;
    }
}
