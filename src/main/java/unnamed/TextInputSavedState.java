/*
 * Saved state for a text input layout that adds error text and an error-enabled flag to the
 * superclass state. writeToParcel writes the super state, then the text through TextUtils, then
 * the flag as 1 or 0. The Parcel constructor reads them back in the same order, so the two must
 * change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.customview.view.AbsSavedState;

public final class TextInputSavedState extends AbsSavedState {
    public static final Parcelable.Creator<TextInputSavedState> CREATOR = new SavedStateCreator(6);
    public CharSequence errorText;
    public boolean errorEnabled;

    public TextInputSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.errorText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        this.errorEnabled = source.readInt() == 1;
    }

    public TextInputSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public final String toString() {
        return "TextInputLayout.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " error=" + this.errorText + "}";
    }

    @Override // android.os.Parcelable, androidx.customview.view.AbsSavedState
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        TextUtils.writeToParcel(this.errorText, out, flags);
        out.writeInt(this.errorEnabled ? 1 : 0);
    }
}
