/*
 * Default log-level predicate. A null level throws NullPointerException through the getClass call,
 * and every other level yields false.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import com.onesignal.debug.LogLevel;

public final class DefaultLogPredicate extends Lambda implements Function1 {

    public static final DefaultLogPredicate instance = new DefaultLogPredicate();

    public DefaultLogPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        ((LogLevel) p1).getClass();
        return Boolean.FALSE;
    }
}
