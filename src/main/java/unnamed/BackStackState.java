package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a list of names and a list of fragment records. writeToParcel must write them in the order
 * the constructor reads them, names first.
 */
public final class BackStackState implements Parcelable {
    public static final android.os.Parcelable.Creator<BackStackState> CREATOR = new ParcelCreator(6);
    public final ArrayList names;
    public final ArrayList fragments;

    public BackStackState(Parcel parcel) {
        this.names = parcel.createStringArrayList();
        this.fragments = parcel.createTypedArrayList(androidx.fragment.app.b.CREATOR);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.names);
        dest.writeTypedList(this.fragments);
    }
}
