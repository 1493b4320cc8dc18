/*
 * Shared function that takes an Owner, sets its flag to false and returns Unit, for places that
 * expect a Kotlin one-argument callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SetFlagFalseInitializer extends LambdaBase implements Function1 {
    public static final SetFlagFalseInitializer INSTANCE = new SetFlagFalseInitializer();
    public SetFlagFalseInitializer() {
        super (1);
    }

    @Override
    public final Object invoke(Object obj) {
        Owner ownerVar = (Owner)obj;

        ownerVar.setFlag(false);

        return Unit.INSTANCE;
    }
}
