/*
 * Deferred widget update that puts a bitmap into a RemoteViews and pushes it to one app widget
 * through WidgetCaptureUpdates. Kinds 0 and 1 target R.id.widgetImage and treat viewId as a switch
 * for a two-step alpha push. Kinds 2, 3 and any other value target viewId itself and use the
 * partial update path.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

public final class ViewWidgetUpdateTask implements Runnable {
    public final int kind;
    public final RemoteViews views;
    public final int viewId;
    public final Bitmap bitmap;
    public final AppWidgetManager manager;
    public final int widgetId;

    public ViewWidgetUpdateTask(RemoteViews views, int viewId, Bitmap bitmap, AppWidgetManager manager, int widgetId, int kind) {
        this.kind = kind;
        this.views = views;
        this.viewId = viewId;
        this.bitmap = bitmap;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    /**
     * The second constructor swaps the order of the bitmap and viewId parameters; both
     * constructors store the same fields.
     */
    public ViewWidgetUpdateTask(RemoteViews views, Bitmap bitmap, int viewId, AppWidgetManager manager, int widgetId, int kind) {
        this.kind = kind;
        this.views = views;
        this.bitmap = bitmap;
        this.viewId = viewId;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CalendarLaunchSpec tag = PhotoCustomDuplicate.unlockReceiver;
                views.setImageViewBitmap(R.id.widgetImage, bitmap);
                try {
                    // A non-zero viewId only sets the bitmap again, leaving just the single push
                    // below.
                    if (viewId != 0) {
                        views.setImageViewBitmap(R.id.widgetImage, bitmap);
                    } else {
                        views.setImageViewBitmap(R.id.widgetImage, bitmap);
                        // With viewId 0, the image is first pushed fully transparent, then alpha
                        // 255 is set on the same views for the final push.
                        views.setInt(R.id.widgetImage, "setAlpha", 0);
                        WidgetCaptureUpdates.update(manager, widgetId, views);
                        views.setInt(R.id.widgetImage, "setAlpha", 255);
                    }
                } catch (Exception e) {
                    Log.e("PhotoCircle", "Error applying animation", e);
                    views.setImageViewBitmap(R.id.widgetImage, bitmap);
                }
                // This push runs on every path, so with viewId 0 the widget gets two updates:
                // alpha 0, then alpha 255.
                WidgetCaptureUpdates.update(manager, widgetId, views);
                return;
            case 1:
                // Same steps as kind 0, without reading PhotoCustomDuplicate.unlockReceiver.
                views.setImageViewBitmap(R.id.widgetImage, bitmap);
                try {
                    if (viewId != 0) {
                        views.setImageViewBitmap(R.id.widgetImage, bitmap);
                    } else {
                        views.setImageViewBitmap(R.id.widgetImage, bitmap);
                        views.setInt(R.id.widgetImage, "setAlpha", 0);
                        WidgetCaptureUpdates.update(manager, widgetId, views);
                        views.setInt(R.id.widgetImage, "setAlpha", 255);
                    }
                } catch (Exception e) {
                    Log.e("PhotoCircle", "Error applying animation", e);
                    views.setImageViewBitmap(R.id.widgetImage, bitmap);
                }
                WidgetCaptureUpdates.update(manager, widgetId, views);
                return;
            case 2:
                int initialValue = PhotoLoveLargeR.INITIAL_VALUE;
                // Color filter 0 is set on the target image before the bitmap, and the change goes
                // out through WidgetCaptureUpdates.partial rather than update.
                views.setInt(viewId, "setColorFilter", 0);
                views.setImageViewBitmap(viewId, bitmap);
                WidgetCaptureUpdates.partial(manager, widgetId, views);
                return;
            case 3:
                // Same steps as kind 2, without reading PhotoLoveLargeR.INITIAL_VALUE.
                views.setInt(viewId, "setColorFilter", 0);
                views.setImageViewBitmap(viewId, bitmap);
                WidgetCaptureUpdates.partial(manager, widgetId, views);
                return;
            default:
                int initialValue2 = PhotoLoveSquareR.INITIAL_VALUE;
                // Same steps again, after reading PhotoLoveSquareR.INITIAL_VALUE.
                views.setInt(viewId, "setColorFilter", 0);
                views.setImageViewBitmap(viewId, bitmap);
                WidgetCaptureUpdates.partial(manager, widgetId, views);
                return;
        }
    }
}
