package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable.Creator of the safe-parcelable classes, chosen by kind (13: ParcelableRecord): reads
 * the fields written by their writeToParcel back by field id, skipping unknown ones.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 13:
                return readRecord(parcel);
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind + " reads no class");
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 13:
                return new ParcelableRecord[size];
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind + " reads no class");
        }
    }

    private static ParcelableRecord readRecord(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int id = 0;
        int type = 0;
        int flags = 0;
        long startMillis = 0L;
        long endMillis = 0L;
        String title = null;
        String note = null;
        int priority = 0;
        int status = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: id = SafeParcelReader.readInt(parcel, header); break;
                case 2: type = SafeParcelReader.readInt(parcel, header); break;
                case 3: flags = SafeParcelReader.readInt(parcel, header); break;
                case 4: startMillis = SafeParcelReader.readLong(parcel, header); break;
                case 5: endMillis = SafeParcelReader.readLong(parcel, header); break;
                case 6: title = SafeParcelReader.createString(parcel, header); break;
                case 7: note = SafeParcelReader.createString(parcel, header); break;
                case 8: priority = SafeParcelReader.readInt(parcel, header); break;
                case 9: status = SafeParcelReader.readInt(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRecord(id, type, flags, startMillis, endMillis, title, note, priority, status);
    }
}
