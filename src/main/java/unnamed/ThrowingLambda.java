/*
 * A one-argument function whose `invoke` always throws the exception built by
 * `MiscUtils.newClassCast` from its argument.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ThrowingLambda extends LambdaBase implements Function1 {
    public ThrowingLambda(LambdaSource source) {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        throw MiscUtils.newClassCast(p1);
    }
}
