/*
 * Interface extending RequestDispatcher with two suspend-style entry points: handle takes only a
 * Continuation and returns a Boolean, while process takes an ActionContext, a two-argument
 * function and a SuspendLambda.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public interface ActionHandler extends RequestDispatcher {
    Boolean handle(final Continuation continuation);

    Object process(final ActionContext context, final Function2 block, final SuspendLambda lambda);
}
