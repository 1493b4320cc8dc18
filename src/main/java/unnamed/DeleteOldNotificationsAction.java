/*
 * Suspend lambda that deletes rows from the notification table whose created_time is older than a
 * seven-day cutoff, using the store's database manager. invoke builds a fresh copy through create
 * and runs its body at once, returning Unit. The body contains no suspension point.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;

public final class DeleteOldNotificationsAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationStore host;

    public DeleteOldNotificationsAction(NotificationStore hostRef, Continuation continuation) {
        super(2, continuation);
        this.host = hostRef;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        return new DeleteOldNotificationsAction(this.host, continuation);
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        DeleteOldNotificationsAction function = (DeleteOldNotificationsAction) create((DataSourceProvider) arg1, (Continuation) arg2);
        Unit unit = Unit.INSTANCE;
        function.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before any row is deleted.
        ResultKt.throwOnFailure(result);
        NotificationStore provider = this.host;
        TimerStats timerStats = provider.timerStats;
        // Notifications created more than seven days ago
        String value = String.valueOf((System.currentTimeMillis() / 1000) - 604800);
        value.getClass();
        ((LazyManagerProvider) provider.dbProvider).getManager().delete("notification", "created_time < ?", new String[]{value});
        return Unit.INSTANCE;
    }
}
