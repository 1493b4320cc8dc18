package com.renroza.liquidglass.widgets.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

/**
 * Wraps widget single-tap actions whose target is the configuration activity.
 *
 * <p>Reconfigure taps on {@link WidgetConfigureActivity} that are not forced
 * to blur are routed through {@link WidgetTapService}; the original activity
 * intent travels along as {@link #EXTRA_ACTIVITY}.
 */
public final class WidgetTapIntents {

    /** Activity-launch intent carried by the service wrapper. */
    public static final String EXTRA_ACTIVITY = "widget_tap_activity";

    private WidgetTapIntents() {
    }

    /**
     * Creates an activity {@link android.app.PendingIntent}, or a service wrapper
     * when {@code target} resolves to {@link WidgetConfigureActivity}.
     */
    public static PendingIntent getActivity(Context context, int requestCode,
                                            Intent target, int flags) {
        // Wrapping needs all of these: an explicit WidgetConfigureActivity component, reconfigure
        // true and force_blur false. Anything else, including an implicit intent, becomes a plain
        // activity PendingIntent. target must not be null.
        if (target.getComponent() == null
                || !WidgetConfigureActivity.class.getName()
                .equals(target.getComponent().getClassName())
                || !target.getBooleanExtra("reconfigure", false)
                || target.getBooleanExtra("force_blur", false)) {
            return PendingIntent.getActivity(context, requestCode, target, flags);
        }

        // The wrapper keeps the target's action, data and extras but points at the service. An
        // unchanged copy travels under EXTRA_ACTIVITY. The same requestCode and flags are used.
        Intent service = new Intent(target)
                .setComponent(new ComponentName(context, WidgetTapService.class))
                .putExtra(EXTRA_ACTIVITY, new Intent(target));
        return PendingIntent.getService(context, requestCode, service, flags);
    }
}
