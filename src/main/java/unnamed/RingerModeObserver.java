package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.small_system.SoundModeWidgetSquare;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetSquareR;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetVertical;

import java.lang.ref.WeakReference;

/**
 * Per-widget observer of the ringer mode and ring volume settings, used by the sound mode widgets
 * (SoundModeWidget, SoundModeWidgetSquare, SoundModeWidgetSquareR, SoundModeWidgetVertical). A
 * change redraws every widget of the provider that widgetId belongs to.
 */
public final class RingerModeObserver extends ContentObserver {

    /**
     * The application context is held weakly, so this observer does not keep it alive.
     */
    public final WeakReference<Context> contextRef;
    public final int widgetId;
    public long lastChangeMillis = 0;
    private final Handler handler;
    /**
     * The redraw for changes that came within a second of the last one. The handler runs it when
     * that second ends, so it redraws without checking the clock again.
     */
    private final Runnable trailingRedraw = () -> {
        lastChangeMillis = 0;
        refreshWidget();
    };

    public RingerModeObserver(Handler handler, Context context, int widgetId) {
        super(handler);
        this.handler = handler;
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.widgetId = widgetId;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        refreshWidget();
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        refreshWidget();
    }

    public final void refreshWidget() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }
        // The ringer mode and the ring volume usually change together; one redraw a second is
        // enough for both. A change inside the second is drawn once the second ends.
        long now = System.currentTimeMillis();
        if (now - lastChangeMillis <= 1000) {
            handler.removeCallbacks(trailingRedraw);
            handler.postDelayed(trailingRedraw, lastChangeMillis + 1001 - now);
            return;
        }
        lastChangeMillis = now;

        AppWidgetProviderInfo info = AppWidgetManager.getInstance(ctx).getAppWidgetInfo(widgetId);
        // A widget that is gone has no provider left to redraw.
        if (info == null || info.provider == null) {
            return;
        }
        String provider = info.provider.getClassName();
        Log.d("RingerModeObserver", "Sound setting changed, updating " + provider + " for widget " + widgetId);
        if (SoundModeWidgetSquare.class.getName().equals(provider)) {
            SoundModeWidgetSquare.updateAllWidgets(ctx);
        } else if (SoundModeWidgetSquareR.class.getName().equals(provider)) {
            SoundModeWidgetSquareR.updateAllWidgets(ctx);
        } else if (SoundModeWidgetVertical.class.getName().equals(provider)) {
            SoundModeWidgetVertical.updateAllWidgets(ctx);
        } else if (SoundModeWidget.class.getName().equals(provider)) {
            SoundModeWidget.updateAllWidgets(ctx);
        }
    }
}
