package unnamed;

import com.google.android.material.internal.CheckableImageButton;

/**
 * The end part of a text field (Material's EndCompoundLayout) as its listeners see it: the end
 * icon (primaryIcon) and the error icon (secondaryIcon).
 */
public final class TrailingIconLayout {
    public final CheckableImageButton primaryIcon;
    public final CheckableImageButton secondaryIcon;

    public TrailingIconLayout(CheckableImageButton primaryIcon, CheckableImageButton secondaryIcon) {
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
    }
}
