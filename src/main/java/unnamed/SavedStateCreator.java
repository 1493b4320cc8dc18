package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of the saved view states; kind picks the state: 4 BooleanSavedState, 6 (the other kind
 * in use) TextInputSavedState. States are read with the class loader they were given.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (this.kind) {
            case 4:
                return new BooleanSavedState(source, loader);
            default:
                return new TextInputSavedState(source, loader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 4:
                return new BooleanSavedState[size];
            default:
                return new TextInputSavedState[size];
        }
    }
}
