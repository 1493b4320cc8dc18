/*
 * A long-click handler that forwards to the overlay's queries only when queries exist and the last
 * touch point lies inside the overlay's bounds.
 */
package unnamed;

import android.view.View;

public final class SelectionLongClickListener
implements View.OnLongClickListener {
    public final CaptureOverlay host;

    public SelectionLongClickListener(CaptureOverlay captureOverlay) {
        this.host = captureOverlay;
    }

    @Override
    public final boolean onLongClick(View view) {
        CaptureOverlay captureOverlay = this.host;
        DatabaseQueries databaseQueries = captureOverlay.queries;
        if (databaseQueries == null) {
            return false;
        }
        // The touch coordinates are truncated to ints before the test; for example, 10.9 is tested
        // as 10. Returning false leaves the long click unconsumed.
        boolean insideSelection = captureOverlay.bounds.contains((int)captureOverlay.touchX, (int)captureOverlay.touchY);
        if (!insideSelection) {
            return false;
        }
        databaseQueries.onSelectionLongClick(captureOverlay);
        return true;
    }
}
