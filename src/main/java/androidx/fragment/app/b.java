package androidx.fragment.app;

import android.os.Parcelable;

/**
 * The saved state of one back-stack transaction (BackStackRecordState) under the name R8 gave it:
 * its creator reads the state in the fragment library's own parcel format.
 */
public final class b {
    public static final Parcelable.Creator CREATOR = BackStackRecordState.CREATOR;

    private b() {
    }
}
