package unnamed;

/**
 * Extends RequestDispatcher; handle takes the caller's continuation.
 */
public interface ActionHandler extends RequestDispatcher {
    Boolean handle(final Continuation continuation);

    Object process(final ActionContext context, final Function2 block, final SuspendLambda lambda);
}
