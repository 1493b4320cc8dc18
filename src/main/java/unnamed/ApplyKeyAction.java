/*
 * Function1 that reads keySource's key on each call and applies it to the argument, which must be
 * both an ActionScope and a KeyHandler.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// A lambda that applies an action's key.
public final class ApplyKeyAction extends LambdaBase implements Function1 {
    public final KeyHolder keySource;

    public ApplyKeyAction(KeyHolder keySource) {
        super(1);
        this.keySource = keySource;
    }

    @Override
    public final Object invoke(Object obj) {
        ActionScope actionScope = (ActionScope) obj;
        // Throws NullPointerException on a null argument.
        actionScope.getClass();
        String key = keySource.getKey();
        ((KeyHandler) actionScope).applyKey(key);
        return Unit.INSTANCE;
    }
}
