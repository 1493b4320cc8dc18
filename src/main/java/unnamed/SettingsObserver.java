package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget;
import com.renroza.liquidglass.widgets.componants.small_system.DNDWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget2;
import com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.AutoRotateWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidget2R;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.RotateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateWidgetR;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * Shared settings observer of the system-toggle widgets. Each instance redraws one widget family,
 * chosen by kind, when a setting it is registered for (auto-rotate, ringer mode, Do Not Disturb,
 * mobile data) changes. The providers keep one instance each in a static field and register it on
 * the URIs they care about.
 */
public final class SettingsObserver extends ContentObserver {
    /**
     * 0 AutoRotateWidget, 1 AutoRotateWidgetR, 2 DNDOvalR, 3 DNDWidget, 4 DNDWidgetR,
     * 5 QuickSettingsWidget, 6 QuickSettingsWidget2, 7 QuickSettingsWidget2R, 8 QuickSettingsWidgetR,
     * 9 RotateOvalR, 10 VibrateOvalR, 11 VibrateWidget, 12 VibrateWidgetR. Any other value does
     * nothing.
     */
    public final int kind;
    /** The application context; the redraws use it, not the context of the registering call. */
    public final Context context;
    /** Returned by deliverSelfNotifications, so changes made by this app itself are heard too. */
    public final boolean deliverSelf;

    public SettingsObserver(Handler handler, Context context, int kind) {
        this(handler, context, kind, false);
    }

    /**
     * handler is the thread onChange runs on: the main looper for the single toggles, the
     * quick-settings widgets' own worker thread for theirs.
     */
    public SettingsObserver(Handler handler, Context context, int kind, boolean deliverSelf) {
        super(handler);
        this.kind = kind;
        this.context = context;
        this.deliverSelf = deliverSelf;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return deliverSelf;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Context context = this.context;
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            switch (kind) {
                case 0:
                    // Same redraw as AutoRotateWidget's own toggle: every instance, null options.
                    for (int id : WidgetUtils.getWidgetIds(manager, context, AutoRotateWidget.class)) {
                        RemoteViews views = AutoRotateWidget.buildWidgetViews(context, id, null);
                        AutoRotateWidget.bindToggleIntent(context, views, id, null);
                        AutoRotateWidget.applyRotationIcon(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                case 1:
                    for (int id : WidgetUtils.getWidgetIds(manager, context, AutoRotateWidgetR.class)) {
                        RemoteViews views = AutoRotateWidgetR.buildViews(id, context);
                        AutoRotateWidgetR.setToggleClickIntent(context, views, id);
                        AutoRotateWidgetR.updateRotationIcon(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                case 2:
                    DNDOvalR.updateAllWidgets(context);
                    return;
                case 3:
                    for (int id : WidgetUtils.getWidgetIds(manager, context, DNDWidget.class)) {
                        RemoteViews views = DNDWidget.buildViews(context, id, null);
                        DNDWidget.applyToggleIntent(context, views, id, null);
                        DNDWidget.updateIcon(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                case 4:
                    for (int id : WidgetUtils.getWidgetIds(manager, context, DNDWidgetR.class)) {
                        RemoteViews views = DNDWidgetR.buildViews(id, context);
                        DNDWidgetR.bindToggleIntent(context, views, id);
                        DNDWidgetR.applyDndIcon(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                case 5:
                    // Mobile data changes come in bursts; the provider debounces them.
                    QuickSettingsWidget.scheduleDelayedUpdate(context);
                    return;
                case 6:
                    QuickSettingsWidget2.pushUpdate(context);
                    return;
                case 7:
                    QuickSettingsWidget2R.pushUpdate(context);
                    return;
                case 8:
                    QuickSettingsWidgetR.postDelayedUpdate(context);
                    return;
                case 9:
                    RotateOvalR.updateAllWidgets(context);
                    return;
                case 10:
                    VibrateOvalR.refreshWidgets(context);
                    return;
                case 11:
                    for (int id : WidgetUtils.getWidgetIds(manager, context, VibrateWidget.class)) {
                        RemoteViews views = VibrateWidget.buildViews(context, id, null);
                        VibrateWidget.attachToggleIntent(context, views, id, null);
                        VibrateWidget.applyRingerState(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                case 12:
                    for (int id : WidgetUtils.getAppWidgetIds(manager, context, VibrateWidgetR.class)) {
                        RemoteViews views = VibrateWidgetR.buildViews(id, context);
                        VibrateWidgetR.bindToggleIntent(context, views, id);
                        VibrateWidgetR.updateRingerIcon(context, views);
                        WidgetCaptureUpdates.update(manager, id, views);
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // A failed redraw must not reach the ContentResolver's dispatch thread.
            Log.e("SettingsObserver", "redraw failed for kind " + kind + ": " + e.getMessage(), e);
        }
    }
}
