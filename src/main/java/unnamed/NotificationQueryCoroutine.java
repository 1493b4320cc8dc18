/*
 * Coroutine body for a single notification lookup. invoke builds a fresh copy through create and
 * runs its invokeSuspend at once without suspending. invokeSuspend gets the OSDatabase from the
 * provider, queries the notification table with notificationIdHolder's value as the selection, and
 * hands rows to a NotificationIdReader around resultHolder instead of returning them.
 */
package unnamed;

import com.onesignal.core.internal.database.impl.OSDatabase;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Finds the newest notification row matching the selection and reports its android_notification_id
 * through a NotificationIdReader around resultHolder.
 */
public final class NotificationQueryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DatabaseHolder databaseProvider;
    public final FlowCollector3 notificationIdHolder;
    /**
     * Strings passed to the query right after the selection.
     */
    public final String[] db;
    public final FlowCollector3 resultHolder;

    public NotificationQueryCoroutine(DatabaseHolder databaseProvider, FlowCollector3 notificationIdHolder, String[] db, FlowCollector3 resultHolder, Continuation completion) {
        super(2, completion);
        this.databaseProvider = databaseProvider;
        this.notificationIdHolder = notificationIdHolder;
        this.db = db;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        String[] args = this.db;
        FlowCollector3 result = this.resultHolder;
        return new NotificationQueryCoroutine(this.databaseProvider, this.notificationIdHolder, args, result, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The copy runs synchronously, and Unit is returned whatever the query found.
        NotificationQueryCoroutine coroutine = (NotificationQueryCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        OSDatabase database = ((LazyManagerProvider) this.databaseProvider.provider).getManager();
        String[] columns = {"android_notification_id"};
        String selection = (String) this.notificationIdHolder.value;
        NotificationIdReader callback = new NotificationIdReader(this.resultHolder);
        // Ordering by created_time DESC with "1" keeps only the newest matching row.
        DatabaseQueries.C(database, "notification", columns, selection, this.db, "created_time DESC", "1", callback, 48);
        return Unit.INSTANCE;
    }
}
