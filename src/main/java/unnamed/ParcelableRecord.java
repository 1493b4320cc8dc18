/*
 * A parcelable record of nine fields: five ints, a start and an end time in milliseconds, and two
 * strings. writeToParcel uses the Google Play services safe-parcel layout: it opens an object
 * header, writes each field under its own numbered id, then closes the header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableRecord extends AbstractSafeParcelable {
	public static final Parcelable.Creator<ParcelableRecord> CREATOR = new ParcelableCreator(13);
	public final long endMillis;
	public final String note;
	public final long startMillis;
	public final String title;
	public final int id;
	public final int type;
	public final int flags;
	public final int priority;
	public final int status;

	public ParcelableRecord(int id, int type, int flags, long startMillis, long endMillis, String title, String note, int priority, int status) {
		this.id = id;
		this.type = type;
		this.flags = flags;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.title = title;
		this.note = note;
		this.priority = priority;
		this.status = status;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The position returned here must be passed to h0 at the end to close the object.
		int headerPosition = SafeParcelWriteHelper.f0(parcel, 20293);

		// Each primitive is preceded by a tag giving its field id and byte size (4 for an int, 8
		// for a long). Ids 1–9 must stay unchanged for readers of this layout.
		SafeParcelWriteHelper.e0(parcel, 1, 4);
		parcel.writeInt(this.id);
		SafeParcelWriteHelper.e0(parcel, 2, 4);
		parcel.writeInt(this.type);
		SafeParcelWriteHelper.e0(parcel, 3, 4);
		parcel.writeInt(this.flags);
		SafeParcelWriteHelper.e0(parcel, 4, 8);
		parcel.writeLong(this.startMillis);
		SafeParcelWriteHelper.e0(parcel, 5, 8);
		parcel.writeLong(this.endMillis);
		// Strings take ids 6 and 7. Null handling is left to a0.
		SafeParcelWriteHelper.a0(parcel, 6, this.title);
		SafeParcelWriteHelper.a0(parcel, 7, this.note);
		SafeParcelWriteHelper.e0(parcel, 8, 4);
		parcel.writeInt(this.priority);
		SafeParcelWriteHelper.e0(parcel, 9, 4);
		parcel.writeInt(this.status);
		// Must come after every field has been written, so the header spans all of them.
		SafeParcelWriteHelper.h0(parcel, headerPosition);
	}
}
