package unnamed;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Coroutine body with two parameters: create() makes a new instance holding the same outcome
 * lists, name and database holder.
 */
public final class OutcomeCacheLoader extends SuspendLambda implements Function2 {
    public final List outcomes;
    public final String outcomeName;
    public final zi3 dbHolder;
    public final List results;

    public OutcomeCacheLoader(final List<q22> outcomes, final String outcomeName, final zi3 dbHolder, final List<q22> results, final Continuation<? super OutcomeCacheLoader> completion) {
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
        final zi3 dbHolder = this.dbHolder;
        final List results = this.results;
        final OutcomeCacheLoader loader = new OutcomeCacheLoader(outcomes, outcomeName, dbHolder, results, completion);
        return (Continuation) loader;
    }

    @Override
    public Object invoke(final Object scope, final Object continuation) {
        return ((OutcomeCacheLoader) this.create(scope, (Continuation) continuation)).invokeSuspend(Unit.a);
    }

    // Queries the unique-outcome cache for every influence id of each outcome;
    // outcomes for which ids were collected are added to the results as copies.
    @Override
    public Object invokeSuspend(final Object result) {
        lk1.H(result);
        try {
            Iterator iterator = this.outcomes.iterator();
            while (iterator.hasNext()) {
                final q22 outcome = (q22) iterator.next();
                final JSONArray unique = new JSONArray();
                final JSONArray ids = outcome.c;
                final r22 channel = outcome.b;
                // Outcomes without influence ids are skipped and never reach the results.
                if (ids == null) {
                    continue;
                }
                final int idsLength = ids.length();
                for (int i = 0; i < idsLength; ++i) {
                    // getString can throw JSONException, which ends the whole loop; outcomes
                    // already added stay in the results.
                    final String id = ids.getString(i);
                    final String channelToString = channel.toString();
                    // Matches on id, channel text and this outcome name, and the "1" limits it to
                    // at most one row per id.
                    fs2.C(((fl0) this.dbHolder.a).a(), "cached_unique_outcome", new String[0], "channel_influence_id = ? AND channel_type = ? AND name = ?", new String[]{id, channelToString, this.outcomeName}, null, "1", new vi3(unique, id), 112);
                }
                // Outcomes with no cached match are left out rather than copied with an empty
                // array.
                if (unique.length() <= 0) {
                    continue;
                }
                // The copy keeps the channel and a_3, but its ids become only those found in the
                // cache.
                final q22 copy = new q22(channel, outcome.a_3, outcome.c);
                copy.c = unique;
                this.results.add(copy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Unit.a;
    }
}
