package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable.Creator into which R8 merged the creators of several classes; kind tells which
 * class it reads: 6 the fragment back-stack state (so), 18 a view's SavedState, 28 a
 * ParcelableResult (a safe parcel whose field 1 is its token's value).
 */
public final class ParcelCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 6:
                return new BackStackState(source);
            case 18:
                return new SavedState(source);
            case 28: {
                int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(source);
                String value = null;
                while (source.dataPosition() < end) {
                    int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(source);
                    if (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header) == 1) {
                        value = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(source, header);
                    } else {
                        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(source, header);
                    }
                }
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(source, end);
                return new ParcelableResult(new Token(value));
            }
            default:
                throw new IllegalStateException("ParcelCreator kind " + kind + " has no case");
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 6:
                return new BackStackState[size];
            case 18:
                return new SavedState[size];
            case 28:
                return new ParcelableResult[size];
            default:
                throw new IllegalStateException("ParcelCreator kind " + kind + " has no case");
        }
    }
}
