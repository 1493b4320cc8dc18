/*
 * Receives binder callbacks for the fused location provider interface and dispatches them by
 * transaction code. Code 1 decodes a StatusResult, then a LocationAvailability, and passes only
 * the status to onResult. Code 2 decodes a LocationAvailability and calls onComplete. Any other
 * code returns false, reporting the transaction as unhandled.
 */
package unnamed;

import com.google.android.gms.location.LocationAvailability;
import android.os.Parcel;

public abstract class FusedLocationProviderCallbackStub extends BundleStub implements FusedLocationProviderCallback {
    public FusedLocationProviderCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 4);
    }

    @Override
    public final boolean handleDefault(Parcel parcel, int i) {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            LocationAvailability availabilityInfo = (LocationAvailability) com.google.android.gms.internal.location.zzc.zza(parcel, LocationAvailability.CREATOR);
            com.google.android.gms.internal.location.zzc.zzd(parcel);
            onComplete();
            return true;
        }
        StatusResult statusResult = (StatusResult) com.google.android.gms.internal.location.zzc.zza(parcel, StatusResult.CREATOR);
        LocationAvailability availabilityInfo2 = (LocationAvailability) com.google.android.gms.internal.location.zzc.zza(parcel, LocationAvailability.CREATOR);
        com.google.android.gms.internal.location.zzc.zzd(parcel);
        onResult(statusResult);
        return true;
    }
}
