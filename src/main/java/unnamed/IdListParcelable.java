/*
 * Writes an integer id and a list into a Parcel in the safe-parcel layout, and CREATOR is the
 * matching Parcelable creator.
 */
package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class IdListParcelable extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IdListParcelable> CREATOR = new ParcelableCreator(7);
    public final int id;
    public List items;

    public IdListParcelable(int id, List list) {
        this.id = id;
        this.items = list;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field 1 is declared with size 4 to match the single int written after it, field 2
        // carries the list, and finishObjectHeader closes the object opened at header.
        int header = CoroutineBuilder.beginObjectHeader(parcel, 20293);
        CoroutineBuilder.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.id);
        CoroutineBuilder.writeList(parcel, 2, this.items);
        CoroutineBuilder.finishObjectHeader(parcel, header);
    }
}
