package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

/**
 * Saved view state holding a single boolean value.
 */
public final class BooleanSavedState extends AbsSavedState {

    public static final Parcelable.Creator<BooleanSavedState> CREATOR = new SavedStateCreator(4);

    public boolean enabled;

    public BooleanSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public BooleanSavedState(Parcel parcel) {
        this(parcel, null);
    }

    /**
     * Reads must follow writeToParcel's order: superclass state first, then the flag.
     */
    public BooleanSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            BooleanSavedState.class.getClassLoader();
        }
        // Only 1 reads as true; any other int reads as false.
        this.enabled = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The flag follows the superclass state as one int, 1 for true and 0 for false.
        parcel.writeInt(this.enabled ? 1 : 0);
    }

}
