/*
 * Parcelable view state that carries text, alpha, an expanded flag, a label and a size.
 * writeToParcel appends them after the superclass state, in a fixed order: text, alpha, expanded
 * as 1 or 0, label, width, height. Whatever reads the parcel back must follow exactly that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedState extends View.BaseSavedState {
    public float alpha;
    public boolean expanded;
    public int height;
    public String label;
    public int selectedIndex;
    public String text;
    public int width;

    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(18);

    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.text);
        out.writeFloat(this.alpha);
        out.writeInt(this.expanded ? 1 : 0);
        out.writeString(this.label);
        out.writeInt(this.width);
        out.writeInt(this.height);
    }

    public SavedState(Parcel p) {
        super(p);
    }

    public SavedState(Parcelable p) {
        super(p);
    }
}
