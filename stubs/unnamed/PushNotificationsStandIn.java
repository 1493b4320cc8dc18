package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.IPermissionObserver;
import com.onesignal.notifications.INotificationsManager;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.Continuation;

/**
 * Plain stand-in for the push SDK's notifications manager (the real library's
 * {@link INotificationsManager}), working on this device only: permission state comes from the
 * system, removal goes through the system's NotificationManager, and listeners are kept. There
 * is no permission prompt of its own: a request reports the current state.
 */
public final class PushNotificationsStandIn implements INotificationsManager {
    private final Context context;
    private final CopyOnWriteArrayList<IPermissionObserver> permissionObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<INotificationLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<INotificationClickListener> clickListeners = new CopyOnWriteArrayList<>();

    public PushNotificationsStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean getPermission() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Only Android 13 and later ask the user, and only while the permission is missing. */
    @Override
    public boolean getCanRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !getPermission();
    }

    /** Answers at once with the current permission, without suspending. */
    @Override
    public Object requestPermission(boolean fallbackToSettings, Continuation<? super Boolean> continuation) {
        boolean granted = getPermission();
        for (IPermissionObserver observer : permissionObservers) {
            observer.onNotificationPermissionChange(granted);
        }
        return Boolean.valueOf(granted);
    }

    @Override
    public void removeNotification(int id) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    @Override
    public void removeGroupedNotifications(String group) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || group == null) {
            return;
        }
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (group.equals(posted.getNotification().getGroup())) {
                manager.cancel(posted.getTag(), posted.getId());
            }
        }
    }

    @Override
    public void clearAllNotifications() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    @Override
    public void addPermissionObserver(IPermissionObserver observer) {
        permissionObservers.add(observer);
    }

    @Override
    public void removePermissionObserver(IPermissionObserver observer) {
        permissionObservers.remove(observer);
    }

    @Override
    public void addForegroundLifecycleListener(INotificationLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void removeForegroundLifecycleListener(INotificationLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Override
    public void addClickListener(INotificationClickListener listener) {
        clickListeners.add(listener);
    }

    @Override
    public void removeClickListener(INotificationClickListener listener) {
        clickListeners.remove(listener);
    }
}
