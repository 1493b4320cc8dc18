/*
 * Prompt action for notifications. Accepting registers a NotificationSettingsCallback for the
 * owner on its app state and opens the system notification settings for this app. Declining calls
 * setDismissed(false) on the owner.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class NotificationSettingsAction implements PromptAction {

    public final Activity activity;

    public final NotificationPrompt owner;

    public NotificationSettingsAction(final NotificationPrompt owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onAccept() {
        final NotificationPrompt owner = this.owner;
        final AppState appState = owner.appState;
        final NotificationSettingsCallback callback = new NotificationSettingsCallback(owner);
        ((com.onesignal.core.internal.application.impl.a) appState).b(callback);
        final Context context = this.activity;
        final Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // NEW_TASK lets the settings screen start in its own task; app_package and app_uid cover
        // older Android versions and EXTRA_APP_PACKAGE newer ones.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public final void onDecline() {
        final int flag = NotificationPrompt.flag;
        this.owner.setDismissed(false);
    }
}
