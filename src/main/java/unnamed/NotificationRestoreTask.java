/*
 * Zero-argument task that starts notification restoration and then refreshes the owner's
 * notification state. It asks the NotificationRestoreWorkManager to begin enqueueing work for the
 * application's context with false, then passes whether notifications are enabled for that context
 * to the owner's d. Both steps run in order on the calling thread, and Unit is returned.
 */
package unnamed;

import kotlin.Unit;

import android.content.Context;

import com.onesignal.notifications.internal.common.NotificationHelper;
import com.onesignal.notifications.internal.restoration.INotificationRestoreWorkManager;
import com.onesignal.notifications.internal.restoration.impl.NotificationRestoreWorkManager;

public final class NotificationRestoreTask extends LambdaBase implements ValueSupplier2 {
    public final NotificationsManager owner;

    public NotificationRestoreTask(NotificationsManager owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        NotificationsManager owner = this.owner;
        // m must be a NotificationRestoreWorkManager, or the cast below throws ClassCastException.
        INotificationRestoreWorkManager workManager = owner.m;
        com.onesignal.core.internal.application.impl.a application = (com.onesignal.core.internal.application.impl.a) owner.k;
        Context context = application.o;
        // Throws NullPointerException before any work is enqueued if the application has no
        // context.
        context.getClass();
        ((NotificationRestoreWorkManager) workManager).beginEnqueueingWork(context, false);
        NotificationHelper helper = NotificationHelper.INSTANCE;
        Context appContext = application.o;
        appContext.getClass();
        helper.getClass();
        // areNotificationsEnabled is called with null as its second argument.
        owner.d(helper.areNotificationsEnabled(appContext, null));
        return Unit.INSTANCE;
    }
}
