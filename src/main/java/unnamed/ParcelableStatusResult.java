/*
 * A parcelable result holding a string list and a status message. Its status is success exactly
 * when the message is non-null, and canceled otherwise. writeToParcel opens an outer header,
 * writes field 1 with the list only when the list exists, writes field 2 with the message, and
 * then closes the outer header.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.api.Result;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableStatusResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<ParcelableStatusResult> CREATOR = new ParcelableCreator(11);
    public final List results;
    public final String statusMessage;

    /**
     * The list is stored as given, not copied.
     */
    public ParcelableStatusResult(String statusMessage, ArrayList arrayList) {
        this.results = arrayList;
        this.statusMessage = statusMessage;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        String statusMessage = this.statusMessage;
        if (statusMessage != null) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each beginHeader is paired with a finishHeader that receives the returned position. The
        // outer header is finished last, after every field.
        int header = CoroutineBuilder.beginHeader(parcel, 20293);
        List list = this.results;
        // A null list writes no field 1 at all.
        if (list != null) {
            int header2 = CoroutineBuilder.beginHeader(parcel, 1);
            parcel.writeStringList(list);
            CoroutineBuilder.finishHeader(parcel, header2);
        }
        CoroutineBuilder.writeString(parcel, 2, this.statusMessage);
        CoroutineBuilder.finishHeader(parcel, header);
    }
}
