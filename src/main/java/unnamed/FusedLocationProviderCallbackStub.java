package unnamed;

import android.os.Parcel;

public abstract class FusedLocationProviderCallbackStub extends BundleStub implements FusedLocationProviderCallback {
    public FusedLocationProviderCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 4);
    }

    /**
     * Code 1 reads a status result and then availability info, and code 2 reads only availability
     * info. Each parcel is read fully before its callback runs, and other codes return false.
     */
    @Override
    public final boolean handleDefault(Parcel parcel, int i) {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            AvailabilityInfo availabilityInfo = (AvailabilityInfo) ParcelReader.readTyped(parcel, AvailabilityInfo.CREATOR);
            ParcelReader.finishReading(parcel);
            onAvailabilityChanged();
            return true;
        }
        StatusResult statusResult = (StatusResult) ParcelReader.readTyped(parcel, StatusResult.CREATOR);
        AvailabilityInfo availabilityInfo2 = (AvailabilityInfo) ParcelReader.readTyped(parcel, AvailabilityInfo.CREATOR);
        ParcelReader.finishReading(parcel);
        onStatusResult(statusResult);
        return true;
    }
}
