package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class EndIconDelegateReset extends bz0 {
    public final int mode;

    public EndIconDelegateReset(az0 layout, int mode) {
        super(layout);
        this.mode = mode;
    }

    /**
     * Only mode 0 does anything: it sets y to null and removes the long-click listener from the
     * CheckableImageButton held in q. Other modes return unchanged.
     */
    @Override
    public void q() {
        switch (this.mode) {
            case 0:
                az0 endCompoundLayout = this.b;
                endCompoundLayout.y = null;
                CheckableImageButton checkableImageButton = endCompoundLayout.q;
                checkableImageButton.setOnLongClickListener(null);
                ps5.S(checkableImageButton, null);
                return;
            default:
                return;
        }
    }
}
