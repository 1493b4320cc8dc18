/*
 * Receiver that, on each update, re-applies the current content description of one of the end
 * layout's two CheckableImageButton icons through CoroutineBuilder.applyDescription; mode is fixed
 * at construction and picks the icon.
 */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class ContentDescriptionUpdater implements Receiver {
    public final int mode;
    public final TrailingIconLayout endLayout;

    public ContentDescriptionUpdater(TrailingIconLayout endLayout, int mode) {
        this.endLayout = endLayout;
        this.mode = mode;
    }


    @Override
    public final void onUpdate() {
        int currentMode = mode;
        TrailingIconLayout endLayout2 = endLayout;
        // Mode 0 selects primaryIcon; every other value, including negatives, selects
        // secondaryIcon.
        switch (currentMode) {
            case 0:
                CheckableImageButton checkableImageButton = endLayout2.primaryIcon;
                CoroutineBuilder.applyDescription(checkableImageButton, checkableImageButton.getContentDescription());
                return;
            default:
                CheckableImageButton checkableImageButton2 = endLayout2.secondaryIcon;
                CoroutineBuilder.applyDescription(checkableImageButton2, checkableImageButton2.getContentDescription());
                return;
        }
    }
}
