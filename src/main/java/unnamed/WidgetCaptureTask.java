/*
 * Runs after a capture and saves each dynamic candidate's clamped bounds as a widget rect. It
 * reads the host's candidateIds, candidateComponents and candidateBounds at the same index, so the
 * three must line up. Every candidate that has bounds is restored, even if saving it fails.
 * Afterwards the page is noted as looked at, the widget provider is refreshed, timing is marked,
 * and the dp rectangle is reported to the activity.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.CaptureDebt;

import java.util.ArrayList;

/**
 * Saves the clamped rect of each dynamic candidate, re-adds the candidates
 * and then reports the saved capture to the activity.
 */
public final class WidgetCaptureTask implements Runnable {
    public final WidgetConfigureActivity host;
    public final int wPx;
    public final int hPx;
    public final int xDp;
    public final int yDp;
    public final int wDp;
    public final int hDp;

    public WidgetCaptureTask(WidgetConfigureActivity host, int wPx, int hPx, int xDp, int yDp, int wDp, int hDp) {
        this.host = host;
        this.wPx = wPx;
        this.hPx = hPx;
        this.xDp = xDp;
        this.yDp = yDp;
        this.wDp = wDp;
        this.hDp = hDp;
    }

    @Override
    public void run() {
        int scaledW = wPx;
        int scaledH = hPx;
        WidgetConfigureActivity host = this.host;
        ArrayList ids = host.candidateIds;
        ArrayList components = host.candidateComponents;
        // A finished activity gets nothing: no stale-blur reset, no saves, no restores and no
        // report.
        if (host.finished) {
            return;
        }
        Context context = host.getApplicationContext();
        WidgetPlacementTracker.setBlurStale(context, false);
        // Without a bounds array no candidate is saved or restored, but the page is still noted
        // and the capture still reported.
        if (host.candidateBounds != null) {
            for (int commitIndex = 0; commitIndex < ids.size(); commitIndex++) {
                Rect midDrag = host.candidateBounds[commitIndex];
                // A candidate with null bounds is neither saved nor restored.
                if (midDrag != null) {
                    int candidateId = (Integer) ids.get(commitIndex);
                    try {
                        // Clamp the rect into the captured bitmap bounds.
                        int left = Math.max(0, Math.min(midDrag.left, scaledW - 1));
                        int top = Math.max(0, Math.min(midDrag.top, scaledH - 1));
                        // Example: bitmap width 100 and left 90 with width 30 gives width 10. A
                        // left of -5 becomes 0 and the width shrinks by 5, so the rect stays put.
                        int wd = Math.min(midDrag.right, scaledW) - left;
                        int ht = Math.min(midDrag.bottom, scaledH) - top;
                        // A rect lying wholly left of or above the bitmap is skipped. For example,
                        // right -3 gives wd = -3 - 0 = -3.
                        if (wd > 0 && ht > 0) {
                            WidgetConfigureActivity.saveWidgetRect(context, candidateId,
                                    new Rect(left, top, left + wd, top + ht));
                            host.cacheHostState(candidateId);
                            WidgetPlacementTracker.markWidgetRemoved(candidateId);
                            CaptureDebt.noteSeen(context, candidateId);
                        }
                    } catch (Exception e) {
                        Log.e("WidgetConfigure", "dynamic candidate " + candidateId + " failed", e);
                    } finally {
                        // Running this in finally puts the widget back whether its rect was saved,
                        // skipped for zero size, or threw.
                        host.restoreWidget(candidateId, (ComponentName) components.get(commitIndex));
                    }
                }
            }
        }
        // This runs after the loop, so the offset key reflects the page as it stands once every
        // candidate has been handled.
        CaptureDebt.notePageLooked(context, WidgetPlacementTracker.offsetKey(context));
        host.refreshWidgetProvider();
        host.markTiming("neighbours");
        host.onCaptureSaved(xDp, yDp, wDp, hDp);
    }
}
