/*
 * Makes a widget's whole surface open the app dialog. Both public entry points do the same thing:
 * show the dialog click target, hide the launch target and strip its click action.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renroza.liquidglass.widgets.R;

public final class AppWidgetClickTargets {

    private AppWidgetClickTargets() {
    }

    public static void bind(
            @NonNull RemoteViews views,
            @NonNull Context context,
            int appWidgetId,
            @NonNull PendingIntent dialogPendingIntent,
            @Nullable Intent launchFillInIntent
    ) {
        bindWholeSurface(views, dialogPendingIntent);
    }

    public static void bindDialogOnly(
            @NonNull RemoteViews views,
            @Nullable PendingIntent dialogPendingIntent
    ) {
        bindWholeSurface(views, dialogPendingIntent);
    }

    private static void bindWholeSurface(
            @NonNull RemoteViews views,
            @Nullable PendingIntent dialogPendingIntent
    ) {
        // Clearing the launch target's click action, not just hiding it, stops a PendingIntent
        // from an earlier update from staying on the RemoteViews. A null dialog intent leaves the
        // dialog target visible but with no click action.
        views.setViewVisibility(R.id.app_dialog_target, View.VISIBLE);
        views.setViewVisibility(R.id.app_launch_target, View.GONE);
        views.setOnClickPendingIntent(R.id.app_launch_target, null);
        views.setOnClickPendingIntent(R.id.app_dialog_target, dialogPendingIntent);
    }
}
