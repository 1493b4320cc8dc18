package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state holding a single boolean value.
 */
public final class BooleanSavedState extends View.BaseSavedState {

    public boolean enabled;

    public BooleanSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public BooleanSavedState(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The flag follows the superclass state as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<BooleanSavedState> CREATOR = new SavedStateCreator(4);
}
