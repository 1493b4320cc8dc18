/*
 * A one-argument function whose every invocation throws the exception that MiscUtils.newClassCast
 * builds from the argument; the owner argument is ignored.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FailingLambda extends Lambda implements Function1 {
    public FailingLambda(Owner owner) {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        throw MiscUtils.newClassCast(obj);
    }
}
