package unnamed;

/**
 * Finds the newest notification row matching the selection and reports its android_notification_id
 * through a k83 around resultHolder.
 */
public final class NotificationQueryCoroutine extends pt4 implements df1 {
    public final a83 databaseProvider;
    public final FlowCollector3 notificationIdHolder;
    public final String[] db;
    public final FlowCollector3 resultHolder;

    public NotificationQueryCoroutine(a83 databaseProvider, FlowCollector3 notificationIdHolder, String[] db, FlowCollector3 resultHolder, nf0<? super NotificationQueryCoroutine> completion) {
        // Arity 2 matches invoke(scope, completion).
        super(2, completion);
        this.databaseProvider = databaseProvider;
        this.notificationIdHolder = notificationIdHolder;
        this.db = db;
        this.resultHolder = resultHolder;
    }

    @Override
    public final nf0 create(Object value, nf0 completion) {
        String[] args = this.db;
        FlowCollector3 result = this.resultHolder;
        return new NotificationQueryCoroutine(this.databaseProvider, this.notificationIdHolder, args, result, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NotificationQueryCoroutine coroutine = (NotificationQueryCoroutine) this.create((qg0) scope, (nf0) completion);
        j75 unit = j75.a;
        // The body has no suspension point, so it finishes within this call and unit is returned
        // directly.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultUtils.H(result);
        v93 database = ((LazyManagerProvider) this.databaseProvider.provider).getManager();
        String[] columns = {"android_notification_id"};
        // The selection string comes from notificationIdHolder.k, and the db array supplies its
        // arguments.
        String selection = (String) this.notificationIdHolder.k;
        k83 callback = new k83(this.resultHolder);
        // Sorting by created_time DESC with limit "1" keeps only the most recent match.
        DatabaseQueries.C(database, "notification", columns, selection, this.db, "created_time DESC", "1", callback, 48);
        return j75.a;
    }
}
