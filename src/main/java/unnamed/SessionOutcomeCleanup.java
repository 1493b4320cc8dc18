/*
 * Kotlin suspend lambda that cleans the outcome table. It deletes session-duration rows with a
 * zero or NULL session time, then queries the outcome table and hands the rows to a
 * SessionOutcomeHandler along with the outcomes list. create builds a fresh instance for each
 * start, and invoke runs the body straight away on that instance.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class SessionOutcomeCleanup extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DatabaseHolder outcomeRepository;
    public final List<OutcomeEventParams> outcomes;

    public SessionOutcomeCleanup(DatabaseHolder outcomeRepository, List<OutcomeEventParams> list, Continuation continuation) {
        super(2, continuation);
        this.outcomeRepository = outcomeRepository;
        this.outcomes = list;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SessionOutcomeCleanup(this.outcomeRepository, this.outcomes, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SessionOutcomeCleanup cleanup = (SessionOutcomeCleanup) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        cleanup.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the coroutine was resumed with a failure, before the database is touched.
        ResultKt.throwOnFailure(result);
        // The delete runs before the query, so rows named os__session_duration with session_time 0
        // or NULL are already gone when the handler sees the table.
        DatabaseHolder outcomeRepository = this.outcomeRepository;
        ((LazyManagerProvider) outcomeRepository.provider).getManager().delete("outcome", "name = \"os__session_duration\" AND (session_time = 0 OR session_time IS NULL)", null);
        DatabaseQueries.query(((LazyManagerProvider) outcomeRepository.provider).getManager(), "outcome", null, null, null, null, null, new SessionOutcomeHandler(outcomeRepository, this.outcomes), 254);
        return Unit.INSTANCE;
    }
}
