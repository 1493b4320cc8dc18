/*
 * Parcelable values that can report whether they have expired at a given time.
 */
package unnamed;

import android.os.Parcelable;

public interface ExpiringParcelable extends Parcelable {
    boolean isExpired(long currentTime);
}
