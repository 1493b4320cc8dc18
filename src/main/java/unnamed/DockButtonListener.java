package unnamed;

import android.view.View;

/**
 * The dock editor's buttons: kind 0 collapses the editor to its bubble, 1 (the bubble) expands
 * it again, 2 and 3 step the selected setting down and up, 4 (Done) closes the editor and goes
 * back to the dock settings screen.
 */
public final class DockButtonListener implements View.OnClickListener {
    public final DockLiveOverlay overlay;
    public final int kind;

    public DockButtonListener(DockLiveOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                overlay.setCollapsed(true);
                return;
            case 1:
                overlay.setCollapsed(false);
                return;
            case 2:
                overlay.stepValue(-1);
                return;
            case 3:
                overlay.stepValue(1);
                return;
            default:
                if (DockControls.activeEditor == overlay) {
                    DockControls.closeDock("done", true);
                }
        }
    }
}
