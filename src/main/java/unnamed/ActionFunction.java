/*
 * Singleton one-argument Kotlin function that casts its argument to ScopeHolder, calls execute on
 * it, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionFunction extends LambdaBase implements Function1 {
    public static final ActionFunction INSTANCE = new ActionFunction();

    public ActionFunction() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        ScopeHolder holder = (ScopeHolder) it;
        holder.execute();
        return Unit.INSTANCE;
    }
}
