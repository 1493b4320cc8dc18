package unnamed;

import com.onesignal.common.events.EventProducer;
import com.onesignal.notifications.IPermissionObserver;
import com.onesignal.notifications.internal.restoration.INotificationRestoreWorkManager;

import kotlin.Unit;

/**
 * The push SDK's notifications manager as the app's build of it names it (OneSignal's
 * NotificationsManager): m restores the notifications of the app to the notification panel, k is
 * the application service. d records whether notifications are enabled and, when that changes,
 * tells the permission observers on the main thread.
 */
public final class NotificationsManager {
    public final INotificationRestoreWorkManager m;
    public final AppState k;
    public boolean permission;
    public final EventProducer<IPermissionObserver> permissionChangedNotifier = new EventProducer<>();

    public NotificationsManager(INotificationRestoreWorkManager workManager, AppState applicationService) {
        this.m = workManager;
        this.k = applicationService;
    }

    public final void d(boolean isEnabled) {
        boolean oldPermission = permission;
        permission = isEnabled;
        if (oldPermission != isEnabled) {
            permissionChangedNotifier.fireOnMain(observer -> {
                observer.onNotificationPermissionChange(isEnabled);
                return Unit.INSTANCE;
            });
        }
    }
}
