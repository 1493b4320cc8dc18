/*
 * Both constructors pack their arguments into the shared first, second, third and flag slots and
 * fix kind, and run casts the slots back by the same positions, so each slot's type depends on
 * kind. The configure constructor sets kind 2 and the settings constructor sets kind 1. The
 * configure path also resets static launch state held on WidgetConfigureActivity before it acts.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

/**
 * One Runnable for two jobs chosen by kind. Kind 1 sets a permission screen label. Any other kind
 * finishes the widget configure flow.
 */
public final class PendingCaptureTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object third;

    public PendingCaptureTask(WidgetConfigureActivity widgetConfigureActivity, boolean directMode, android.content.Intent intent,
                              int widgetId, String widgetSizeKey) {
        this.kind = 2;
        this.first = widgetConfigureActivity;
        this.flag = directMode;
        this.second = intent;
        this.third = widgetSizeKey;
    }

    public PendingCaptureTask(SettingsFragment permissionCheckScreen, View view, TextView textView, boolean connected) {
        this.kind = 1;
        this.first = permissionCheckScreen;
        this.second = view;
        this.third = textView;
        this.flag = connected;
    }

    @Override
    public final void run() {
        int currentKind = this.kind;
        Object thirdValue = this.third;
        boolean flagValue = this.flag;
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (currentKind) {
            case 1:
                SettingsFragment permissionCheckScreen = (SettingsFragment) firstValue;
                View view = (View) secondValue;
                TextView textView = (TextView) thirdValue;
                boolean connected = flagValue;
                View currentView = permissionCheckScreen.rootView;
                // The label is set only if the fragment still shows the root view captured when
                // the task was built; a replaced view keeps its own text.
                if (currentView != null && currentView == view) {
                    textView.setText(connected
                            ? "Connected — heart rate, sleep and steps"
                            : "Sync steps, heart rate and sleep from your watch");
                    break;
                }
                break;

            default:
                WidgetConfigureActivity activity = (WidgetConfigureActivity) firstValue;
                boolean directMode = flagValue;
                android.content.Intent intent = (android.content.Intent) secondValue;
                String widgetSizeKey = (String) thirdValue;

                // Cleared before the refreshPending exit, so both ways out of this branch leave it
                // false.
                activity.captureActive = false;

                // Drops the shared reference only while it still points at this activity, so a
                // newer instance registered in the meantime is kept.
                if (WidgetConfigureActivity.activeActivityRef != null &&
                        WidgetConfigureActivity.activeActivityRef.get() == activity) {
                    WidgetConfigureActivity.activeActivityRef = null;
                }

                // With a refresh pending, the activity just closes and the launch time and widget
                // id below are left unchanged.
                if (WidgetConfigureActivity.refreshPending) {
                    activity.finish();
                    return;
                }
                WidgetConfigureActivity.lastLaunchMillis = 0L;
                WidgetConfigureActivity.lastWidgetId = -1;

                if (directMode) {
                    android.util.Log.d("WidgetConfigure", "★ SINGLE TAP (direct mode) → firing widget action");
                    WidgetConfigureActivity.runTapAction(activity, intent);
                    // Zero for both animations makes the activity close with no visible transition
                    // after the action fires.
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                } else {
                    // Otherwise the activity stays open and shows the choice dialog for this
                    // intent and size key.
                    activity.showActionDialog(intent, widgetSizeKey);
                }
                break;
        }
    }
}
