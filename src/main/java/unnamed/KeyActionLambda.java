/*
 * Kotlin one-argument function object. When invoked with an ActionScope, it reads the current key
 * from the stored KeyHolder, casts the scope to InAppMessage, calls handleKey with the key and
 * returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class KeyActionLambda extends Lambda implements Function1 {
    public final KeyHolder keySource;

    public KeyActionLambda(KeyHolder keySource) {
        super(1);
        this.keySource = keySource;
    }

    @Override
    public final Object invoke(Object obj) {
        ActionScope actionScope = (ActionScope) obj;
        // Works as a null check: a null argument throws NullPointerException here.
        actionScope.getClass();
        String key = this.keySource.getKey();
        ((InAppMessage) actionScope).handleKey(key);
        return Unit.INSTANCE;
    }
}
