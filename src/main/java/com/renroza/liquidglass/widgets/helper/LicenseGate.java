package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;

/**
 * The widgets' side of the license check. A widget whose license state is not unlocked shows the
 * unlicensed layout (material_you_for_2), and a tap on it opens {@link LicenseRecoveryActivity},
 * which rechecks the license.
 */
public final class LicenseGate {

    /** One request code for every widget: they all open the same recovery screen. */
    private static final int RECOVERY_REQUEST_CODE = 0x11C0;

    private LicenseGate() {}

    /** The tap target of the unlicensed layout: opens the license recovery screen. */
    public static PendingIntent recoveryIntent(Context context) {
        Intent intent = new Intent(context, LicenseRecoveryActivity.class);
        // Started from a widget, so outside any task of the app; an open recovery screen is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, RECOVERY_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Registers the widget class for redraws on license changes and mirrors the unlock state into
     * its flag. When the state is not unlocked, the widget gets the unlicensed layout and true is
     * returned: the caller then draws nothing of its own.
     */
    public static boolean lockedOut(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Class<?> widgetClass) {
        LicenseState.register(context, widgetClass);
        LicenseState.mirror(context, widgetClass.getSimpleName());
        if (LicenseState.isUnlocked(context)) {
            return false;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent(context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        return true;
    }
}
