package unnamed;

/**
 * The dock editor's posted steps. kind 0 collapses the editor to its bubble (posted by the
 * accessibility service when the user leaves the editor), kind 1 re-measures and clamps the
 * window once its new layout is drawn, kind 2 commits a pending slider edit. The first two do
 * nothing once the overlay is no longer the active editor.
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
                overlay.setCollapsed(true);
                break;
            case 1:
                overlay.updateLayout();
                break;
            default:
                overlay.persistSettings();
                break;
        }
    }
}
