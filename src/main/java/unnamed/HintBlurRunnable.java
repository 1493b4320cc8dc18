package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update hint" state of a torch widget on the blurred wallpaper behind it, then quits
 * the worker thread. The tap opens WidgetConfigureActivity, which keeps the widget's torch toggle
 * as its single-tap action.
 */
public final class HintBlurRunnable implements Runnable {
    /** 0 TorchWidge, 1 TorchWidgeR, 2 TorchWidget, anything else TorchWidgetR. */
    public final int widgetKind;
    public final Context context;
    /** Saved capture rect of the widget, passed unchanged to WallpaperBlurHelper. */
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final int appWidgetId;
    /** The provider's TOGGLE_TORCH broadcast, carried as "single_tap_action". */
    public final Intent toggleIntent;
    /** Quit once at the end of run(), whichever kind ran. */
    public final HandlerThread workerThread;

    public HintBlurRunnable(Context context, int left, int top, int width, int height, int appWidgetId,
                            Intent toggleIntent, HandlerThread workerThread, int widgetKind) {
        this.widgetKind = widgetKind;
        this.context = context;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.appWidgetId = appWidgetId;
        this.toggleIntent = toggleIntent;
        this.workerThread = workerThread;
    }

    @Override
    public final void run() {
        Context context = this.context;
        int appWidgetId = this.appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, width, height,
                    WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
            Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configureIntent.putExtra("reconfigure", true);
            RemoteViews views;
            int tapTarget;
            switch (widgetKind) {
                case 0:
                case 1:
                    // TorchWidge and TorchWidgeR share the torch_widge_r layout.
                    views = new RemoteViews(context.getPackageName(), R.layout.torch_widge_r);
                    views.setViewVisibility(R.id.torch_icon, View.GONE);
                    views.setViewVisibility(R.id.torch_text, View.GONE);
                    tapTarget = R.id.test_patan;
                    break;
                case 2:
                    views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_sq);
                    IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId));
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.torch_icon, View.GONE);
                    IconSquare.putExtras(configureIntent, IconSquare.sideDp(context, appWidgetId));
                    tapTarget = R.id.square_box;
                    break;
                default:
                    views = new RemoteViews(context.getPackageName(), R.layout.torch_widget_r);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.torch_icon, View.GONE);
                    tapTarget = R.id.test_patan;
                    break;
            }
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            configureIntent.putExtra("single_tap_action", toggleIntent);
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(tapTarget, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("HintBlurRunnable", "Torch widget " + appWidgetId + " (kind " + widgetKind + "): update hint shown");
        } catch (Exception e) {
            Log.e("HintBlurRunnable", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }
}
