package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * Main-thread half of ContactWidgetUpdater: puts a loaded contact photo into one avatar view of a
 * four-slot contact widget through a partial update. kind picks the widget's layout: 0
 * ContactWidgetProvider6, 1 ContactWidgetProvider6R, any other ContactWidgetProviderR.
 */
public final class ContactPhotoUpdateTask implements Runnable {
    public final int kind;
    public final Context context;
    /** The avatar view of the slot, e.g. R.id.avatar_image2. */
    public final int viewId;
    public final Bitmap photo;
    public final AppWidgetManager manager;
    public final int appWidgetId;

    public ContactPhotoUpdateTask(Context context, int viewId, Bitmap photo, AppWidgetManager manager, int appWidgetId, int kind) {
        this.kind = kind;
        this.context = context;
        this.viewId = viewId;
        this.photo = photo;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void run() {
        int layoutId;
        switch (this.kind) {
            case 0:
                layoutId = R.layout.contact_widget_provider6;
                break;
            case 1:
                layoutId = R.layout.contact_widget_provider6_r;
                break;
            default:
                layoutId = R.layout.contact_widget_provider_r;
                break;
        }
        RemoteViews views = new RemoteViews(this.context.getPackageName(), layoutId);
        // The avatar carries the icon tint for the placeholder; a filter colour of 0 shows the
        // photo untinted.
        views.setInt(this.viewId, "setColorFilter", 0);
        views.setImageViewBitmap(this.viewId, this.photo);
        WidgetCaptureUpdates.partial(this.manager, this.appWidgetId, views);
    }
}
