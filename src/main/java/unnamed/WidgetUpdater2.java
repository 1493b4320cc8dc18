package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * Main-thread half of PhotoLoadTask: puts a loaded contact photo into the avatar of one contact
 * widget through a partial update. kind is PhotoLoadTask's: 0 ContactWidgetProvider3, 1 3R, 2 4,
 * 3 4R, 4 5, 5 5R, any other ContactWidgetProviderLong, and picks the widget's layout.
 */
public final class WidgetUpdater2 implements Runnable {
    public final int kind;
    public final Context context;
    public final Bitmap photo;
    public final AppWidgetManager manager;
    public final int appWidgetId;

    public WidgetUpdater2(Context context, Bitmap photo, AppWidgetManager manager, int appWidgetId, int kind) {
        this.kind = kind;
        this.context = context;
        this.photo = photo;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void run() {
        int layoutId;
        switch (this.kind) {
            case 0:
                layoutId = R.layout.contact_widget_provider3;
                break;
            case 1:
                layoutId = R.layout.contact_widget_provider3_r;
                break;
            case 2:
                layoutId = R.layout.contact_widget_provider4;
                break;
            case 3:
                layoutId = R.layout.contact_widget_provider4_r;
                break;
            case 4:
                layoutId = R.layout.contact_widget_provider5;
                break;
            case 5:
                layoutId = R.layout.contact_widget_provider5_r;
                break;
            default:
                layoutId = R.layout.contact_widget_provider_long;
                break;
        }
        RemoteViews views = new RemoteViews(this.context.getPackageName(), layoutId);
        // The avatar carries the icon tint for the placeholder; a filter colour of 0 shows the
        // photo untinted.
        views.setInt(R.id.avatar_image, "setColorFilter", 0);
        views.setImageViewBitmap(R.id.avatar_image, this.photo);
        // Partial, so the rest of the widget keeps what updateWidget last drew.
        WidgetCaptureUpdates.partial(this.manager, this.appWidgetId, views);
    }
}
