/*
 * Kotlin suspend lambda that narrows influences to those with cached unique outcomes. For each
 * influence with ids, it calls MotionAndQueryHelpers.C once per id against cached_unique_outcome,
 * with the id, the channel and the outcome name as arguments and a UniqueInfluenceCollector over a
 * fresh array. Influences whose array ends up non-empty are added to results as new Influence
 * objects carrying only those ids. create builds a fresh instance over the same captured
 * references, and invoke runs it through invokeSuspend.
 */
package unnamed;

import com.onesignal.session.internal.influence.Influence;
import com.onesignal.session.internal.influence.InfluenceChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class OutcomeCacheLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Input influences are only read, while results is the caller's list and is appended to in
     * place.
     */
    public final List outcomes;
    public final String outcomeName;
    public final DatabaseHolder dbHolder;
    public final List results;

    public OutcomeCacheLoader(final List<Influence> outcomes, final String outcomeName, final DatabaseHolder dbHolder, final List<Influence> results, final Continuation completion) {
        // Arity 2 matches the Function2 interface this lambda implements.
        super(2, completion);
        this.outcomes = outcomes;
        this.outcomeName = outcomeName;
        this.dbHolder = dbHolder;
        this.results = results;
    }

    @Override
    public Continuation create(final Object value, final Continuation completion) {
        final List outcomes = this.outcomes;
        final String outcomeName = this.outcomeName;
        final DatabaseHolder dbHolder = this.dbHolder;
        final List results = this.results;
        final OutcomeCacheLoader loader = new OutcomeCacheLoader(outcomes, outcomeName, dbHolder, results, completion);
        return (Continuation) loader;
    }

    @Override
    public Object invoke(final Object scope, final Object continuation) {
        // invokeSuspend has no suspension points, so this runs the whole loop before returning
        // Unit.
        return ((OutcomeCacheLoader) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Queries the unique-outcome cache for every influence id of each outcome;
    // outcomes for which ids were collected are added to the results as copies.
    @Override
    public Object invokeSuspend(final Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any work starts.
        ResultKt.throwOnFailure(result);
        try {
            Iterator iterator = this.outcomes.iterator();
            while (iterator.hasNext()) {
                final Influence outcome = (Influence) iterator.next();
                // A fresh array per influence keeps ids from one influence out of another's
                // result.
                final JSONArray unique = new JSONArray();
                final JSONArray ids = outcome.getIds();
                final InfluenceChannel channel = outcome.getInfluenceChannel();
                // Influences without ids are skipped and never reach results.
                if (ids == null) {
                    continue;
                }
                final int idsLength = ids.length();
                for (int i = 0; i < idsLength; ++i) {
                    final String id = ids.getString(i);
                    final String channelToString = channel.toString();
                    // The where-clause placeholders bind in order: id, channel text, outcome name.
                    MotionAndQueryHelpers.C(((LazyManagerProvider) this.dbHolder.provider).getManager(), "cached_unique_outcome", new String[0], "channel_influence_id = ? AND channel_type = ? AND name = ?", new String[]{id, channelToString, this.outcomeName}, null, "1", new UniqueInfluenceCollector(unique, id), 112);
                }
                // An influence with no collected ids is left out of results.
                if (unique.length() <= 0) {
                    continue;
                }
                // results gets a new Influence, so setIds changes only the new object's ids.
                final Influence copy = new Influence(channel, outcome.getInfluenceType(), outcome.getIds());
                copy.setIds(unique);
                this.results.add(copy);
            }
        } catch (JSONException e) {
            // A JSONException stops the whole loop. Entries already added stay in results, and
            // Unit is still returned.
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
