package unnamed;

import java.util.List;

/**
 * One window on screen as the dock editor sees it (DockLiveOverlay.snapshotWindows): whether it is
 * an app window, an accessibility overlay (the dock editor itself), focused or active, and the
 * package of its root when that was read.
 */
public final class WindowSnapshot {
    public final boolean isApp;
    public final boolean isDock;
    public final boolean isFocused;
    public final boolean isActive;
    public final String packageName;

    public WindowSnapshot(boolean isApp, boolean isDock, boolean isFocused, boolean isActive, String packageName) {
        this.isApp = isApp;
        this.isDock = isDock;
        this.isFocused = isFocused;
        this.isActive = isActive;
        this.packageName = packageName;
    }

    /**
     * The package that owns the screen: the focused window's when it is known, else the active
     * app window's; overlays never count. Null when neither is known.
     */
    public static String focusedOwner(List<WindowSnapshot> windows) {
        for (WindowSnapshot window : windows) {
            if (!window.isDock && window.isFocused && window.packageName != null) {
                return window.packageName;
            }
        }
        for (WindowSnapshot window : windows) {
            if (!window.isDock && window.isApp && window.isActive && window.packageName != null) {
                return window.packageName;
            }
        }
        return null;
    }
}
