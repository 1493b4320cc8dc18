/*
 * Coroutine exception handler registered under CoroutineExceptionHandler.Key. Its handleException
 * ignores every exception it receives, and _preHandler starts out pointing at the instance itself.
 */
package unnamed;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.CoroutineContext;

public final class ExceptionHandlerImpl extends ContextElement implements CoroutineExceptionHandler {
    private volatile Object _preHandler;

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
    }

    public ExceptionHandlerImpl() {
        super(CoroutineExceptionHandler.Key);

        this._preHandler = this;
    }
}
