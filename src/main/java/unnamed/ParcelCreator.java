package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable.Creator into which R8 merged the creators of several classes; kind tells which
 * class it reads: 6 the fragment back-stack state (so), 18 a view's SavedState.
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
                return new so(source);
            case 18:
                return new SavedState(source);
            default:
                throw new IllegalStateException("ParcelCreator kind " + kind + " has no case");
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 6:
                return new so[size];
            case 18:
                return new SavedState[size];
            default:
                throw new IllegalStateException("ParcelCreator kind " + kind + " has no case");
        }
    }
}
