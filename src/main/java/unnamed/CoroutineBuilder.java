package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Static helpers shared by unrelated callers. The name widgets with an app launcher use it to
 * build and bind their tap intent.
 */
public final class CoroutineBuilder {

    private CoroutineBuilder() {
    }

    /**
     * The tap intent of a name widget: the launch intent of the chosen app when appPackage names
     * an app that can be launched, otherwise the widget's personalize screen (activityClass) for
     * appWidgetId, where an app can be chosen.
     */
    public static Intent buildLaunchIntent(int appWidgetId, Context context, Class<?> activityClass, String appPackage) {
        if (appPackage != null && !appPackage.isEmpty()) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return launch;
            }
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Binds intent to a tap on viewId. The widget id is the request code, so each widget keeps its
     * own PendingIntent, and FLAG_UPDATE_CURRENT puts the latest extras in it.
     */
    public static void bindClickIntent(RemoteViews views, Context context, int appWidgetId, Intent intent, int viewId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /** Sets an icon's content description (a text field's end or error icon). */
    public static void applyDescription(com.google.android.material.internal.CheckableImageButton icon, CharSequence description) {
        icon.setContentDescription(description);
    }

    /** The value of a theme attribute in the view's theme; a missing attribute is an error. */
    public static android.util.TypedValue resolveAttribute(int attr, android.view.View view) {
        return com.google.android.material.resources.MaterialAttributes.resolveTypedValueOrThrow(view, attr);
    }
}
