/*
 * Delegate for an end-icon layout that undoes end-icon handling when reset in mode 0. In mode 0,
 * q() sets the layout's y field to null, removes the long-click listener from its button q, and
 * passes that button with null to SafeParcelWriteHelper.S. Every other mode does nothing.
 */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class EndIconDelegateReset extends EndIconDelegate {
    public final int mode;

    public EndIconDelegateReset(EndCompoundLayout layout, int mode) {
        super(layout);
        this.mode = mode;
    }

    @Override
    public void q() {
        switch (this.mode) {
            case 0:
                EndCompoundLayout endCompoundLayout = this.b;
                endCompoundLayout.y = null;
                CheckableImageButton checkableImageButton = endCompoundLayout.q;
                checkableImageButton.setOnLongClickListener(null);
                SafeParcelWriteHelper.S(checkableImageButton, null);
                return;
            default:
                return;
        }
    }
}
