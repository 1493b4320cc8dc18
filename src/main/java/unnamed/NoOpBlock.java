/*
 * Singleton Kotlin Function1 that does nothing with its argument and returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class NoOpBlock extends LambdaBase implements Function1 {
    public static final NoOpBlock INSTANCE = new NoOpBlock();

    public NoOpBlock() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ((BlockReceiver) obj).getClass();
        return Unit.INSTANCE;
    }
}
