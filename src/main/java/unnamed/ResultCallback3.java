/*
 * Callback contract that receives a Play services ConnectionResult through its single method.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ResultCallback3 {
    void onResult(ConnectionResult status);
}
