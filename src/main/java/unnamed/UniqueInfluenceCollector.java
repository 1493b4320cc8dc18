package unnamed;

import com.onesignal.core.internal.database.ICursor;

import org.json.JSONArray;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adds id to unique when the cache query found a row for it (the id is then a unique influence
 * already sent); obfuscated as UniqueInfluenceCollector in the app's build.
 */
public final class UniqueInfluenceCollector extends LambdaBase implements Function1 {
    public final JSONArray unique;
    public final String id;

    public UniqueInfluenceCollector(JSONArray unique, String id) {
        super(1);
        this.unique = unique;
        this.id = id;
    }

    @Override
    public final Object invoke(Object value) {
        if (((ICursor) value).getCount() > 0) {
            unique.put(id);
        }
        return Unit.INSTANCE;
    }
}
