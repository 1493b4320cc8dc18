/*
 * Wraps a Status as a Result that can be written to a Parcel. writeToParcel writes a header, then
 * field 1 holding the status, then closes the header. CREATOR is the matching reader.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.api.Result;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<StatusResult> CREATOR = new ParcelableCreator(29);
    public final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start offset returned here must be passed to finishObjectHeader. Any new field
        // writes must go between the two calls.
        int headerStart = CoroutineBuilder.beginObjectHeader(parcel, 20293);
        CoroutineBuilder.writeParcelable(parcel, 1, this.status, flags);
        CoroutineBuilder.finishObjectHeader(parcel, headerStart);
    }
}
