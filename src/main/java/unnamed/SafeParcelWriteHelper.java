package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Safe-parcel writing of Play services (SafeParcelWriter): an object header that is filled in
 * at the end with the object's size, and a header of field id and size before each field.
 */
public final class SafeParcelWriteHelper {

    /** Writes the object header with the given id; returns the position to hand to h0. */
    public static int f0(Parcel parcel, int id) {
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes a field header: id and size in one int, or a long-form header for 65535 and more. */
    public static void e0(Parcel parcel, int id, int size) {
        if (size >= 65535) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(id | (size << 16));
        }
    }

    /** Writes a string field; a null string is left out. */
    public static void a0(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    /** Fills in the size of the object begun at headerPosition. */
    public static void h0(Parcel parcel, int headerPosition) {
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    /**
     * Sets an icon's long-click listener (Material's IconHelper.setIconOnLongClickListener): the
     * icon is focusable and long-clickable only while it has a click or long-click listener.
     */
    public static void S(com.google.android.material.internal.CheckableImageButton icon, android.view.View.OnLongClickListener listener) {
        icon.setOnLongClickListener(listener);
        boolean clickable = icon.hasOnClickListeners();
        boolean longClickable = listener != null;
        boolean focusable = clickable || longClickable;
        icon.setFocusable(focusable);
        icon.setClickable(clickable);
        icon.setPressable(clickable);
        icon.setLongClickable(longClickable);
        icon.setImportantForAccessibility(focusable ? android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES : android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
