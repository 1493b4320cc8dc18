/*
 * Watches a content URI and refreshes every SoundModeWidget2 instance when it changes, at most
 * once per second for each observer. Both onChange overloads lead to refreshWidget, and widgetId
 * appears only in log lines.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget2;

import java.lang.ref.WeakReference;

public final class SoundSettingObserver extends ContentObserver {

    public final WeakReference<Context> contextRef;
    public final int widgetId;
    /**
     * Starts at 0, so the first change always passes the one-second check.
     */
    public long lastChangeMillis = 0;

    public SoundSettingObserver(Handler handler, Context context, int widgetId) {
        super(handler);
        // Holds the application context through a weak reference so that the observer does not pin
        // it; refreshWidget returns early once it has been cleared.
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
        Log.d("SoundModeWidget2", "Setting changed at URI: " + uri + " for widget " + widgetId);
        refreshWidget();
    }

    public final void refreshWidget() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            Log.w("SoundModeWidget2", "Context is null, observer will be cleaned up");
            return;
        }

        // Skip updates that arrive within a second of the previous one
        long now = System.currentTimeMillis();
        // Needs strictly more than 1000 ms: after an update at t, changes at t+600 and t+1200 ms
        // give one skip and one refresh, because a skipped change does not move the mark.
        if (now - lastChangeMillis > 1000) {
            lastChangeMillis = now;
            Log.d("SoundModeWidget2", "Audio setting changed, updating widget " + widgetId);
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);

            int[] ids = WidgetUtils.getWidgetIds(
                    mgr, ctx, SoundModeWidget2.class);

            SoundModeWidget2 widget = new SoundModeWidget2();
            widget.onUpdate(ctx, mgr, ids);
        }
    }
}
