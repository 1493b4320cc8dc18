/*
 * One Runnable covers three steps of WidgetConfigureActivity, chosen by kind. Kind 0 completes
 * configuration: it cancels the pending refreshTimeout callback, closes any open capture session
 * and finishes with RESULT_OK and the widget id. Kind 1 runs awaitSweepAndCapture. Any other kind
 * logs a capture timeout and finishes without setting a result here.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

public final class WidgetConfigureRunnable implements Runnable {
    public final int kind;
    public final WidgetConfigureActivity activity;

    public WidgetConfigureRunnable(WidgetConfigureActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                WidgetConfigureActivity a = this.activity;
                int i = WidgetConfigureActivity.lastWidgetId;
                // The refreshTimeout callback is removed first, so it does not run on uiHandler
                // after this success.
                a.uiHandler.removeCallbacks(a.refreshTimeout);
                WidgetCaptureUpdates.Session session = a.captureSession;
                // The session is closed and cleared only if one is open, and restorePending is
                // reset along with it.
                if (session != null) {
                    session.close();
                    a.captureSession = null;
                    a.restorePending = false;
                }
                // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, the extra a
                // widget configure result carries.
                a.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", a.widgetId));
                a.finish();
                break;
            }
            case 1: {
                WidgetConfigureActivity.awaitSweepAndCapture(this.activity);
                break;
            }
            default: {
                WidgetConfigureActivity a = this.activity;
                int i = WidgetConfigureActivity.lastWidgetId;
                Log.w("WidgetConfigure", "Capture timed out; restoring widget content");
                a.finish();
                break;
            }
        }
    }
}
