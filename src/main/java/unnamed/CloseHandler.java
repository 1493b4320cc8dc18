/*
 * Singleton function object: invoke casts its argument to Owner, closes it and returns Unit, so a
 * non-Owner argument throws ClassCastException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CloseHandler extends LambdaBase implements Function1 {
    public static final CloseHandler INSTANCE = new CloseHandler();

    public CloseHandler() {
        super(1);
    }

    @Override // unnamed.Function1
    public final Object invoke(Object obj) {
        Owner owner = (Owner) obj;
        owner.close();
        return Unit.INSTANCE;
    }
}
