package unnamed;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WorkManager's StartStopTokensImpl (the unsynchronized token map, package-private in the class
 * path's 2.10.3): one start/stop token per generation of a work spec. Callers guard it with their
 * own lock.
 */
public final class TokenRegistry {
    public final Map<WorkIdentity, StartStopToken> tokens = new LinkedHashMap<>();

    /** The token of the id, created on first request. */
    public StartStopToken obtainToken(WorkIdentity id) {
        StartStopToken token = tokens.get(id);
        if (token == null) {
            token = new StartStopToken(new WorkGenerationalId(id.workSpecId, id.generation));
            tokens.put(id, token);
        }
        return token;
    }

    /** Removes the token of the id and returns it, or null when it has none. */
    public StartStopToken removeToken(WorkIdentity id) {
        return tokens.remove(id);
    }
}
