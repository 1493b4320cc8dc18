package unnamed;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.core.internal.application.ApplicationLifecycleHandlerBase;

/**
 * Waits for the app to come back from the notification settings: on focus it stops listening and
 * settles the prompt's request with whether notifications are now allowed.
 */
public final class NotificationSettingsCallback extends ApplicationLifecycleHandlerBase {
    public final NotificationPrompt owner;

    public NotificationSettingsCallback(NotificationPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onFocus(boolean firedOnSubscribe) {
        com.onesignal.core.internal.application.impl.a service = (com.onesignal.core.internal.application.impl.a) owner.appState;
        service.l.unsubscribe(this);
        owner.setDismissed(NotificationManagerCompat.from(service.o).areNotificationsEnabled());
    }
}
