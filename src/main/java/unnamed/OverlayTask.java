package unnamed;

import android.util.Log;

/**
 * The dock editor's posted steps. kind 0 starts the editor: it shows the overlay once the home
 * screen is up (posted 180 ms after a dock session starts, and again by the accessibility service
 * after window changes while nothing is shown yet). kind 1 re-measures and clamps the window once
 * its new layout is drawn. kind 2 is the start check, 4 s into the session: an editor that is
 * still not shown is closed. Each does nothing once the overlay is no longer the active editor.
 */
public final class OverlayTask implements Runnable {
    public final DockLiveOverlay overlay;
    public final int kind;

    public OverlayTask(DockLiveOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (DockControls.activeEditor == overlay && overlay.rootView == null) {
                    try {
                        overlay.show();
                    } catch (RuntimeException e) {
                        Log.w("DockLiveEditor", "Could not show the dock controls", e);
                        DockControls.closeDock("start_failed", false);
                    }
                }
                break;
            case 1:
                overlay.updateLayout();
                break;
            default:
                if (DockControls.activeEditor == overlay && overlay.rootView == null) {
                    DockControls.closeDock("start_timeout", false);
                }
                break;
        }
    }
}
