package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A composable lambda as Compose holds one: the key identifies it in the composition, tracked lets
 * Compose skip it when nothing it reads changed, and block is the content (a
 * Function2 of Composer and the change flags).
 */
public final class ComposeColors implements Function2<Composer, Integer, Unit> {
    public final ComposableLambdaImpl lambda;

    public ComposeColors(int key, boolean tracked, Object block) {
        this.lambda = new ComposableLambdaImpl(key, tracked, block);
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        lambda.invoke(composer, changed.intValue());
        return Unit.INSTANCE;
    }

    /** The content as a composable lambda with a receiver (a tab bar's row scope). */
    public Object invoke(Object receiver, Object composer, Object changed) {
        return lambda.invoke(receiver, (Composer) composer, ((Integer) changed).intValue());
    }
}
