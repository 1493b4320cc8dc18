/*
 * Implements Hook by wrapping each draw call's request, pointer holder and continuation in a
 * DispatchTask and passing it, with the session, to the stored two-argument invoker. isActive
 * always reports true because enabled is fixed in the constructor.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ForwardingHandler implements Hook {
    public final ComposeScope source;
    public final Function2 invoker;
    public final boolean enabled;

    public ForwardingHandler(ComposeScope source, Function2 handler) {
        this.source = source;
        this.invoker = handler;
        this.enabled = true;
    }

    @Override
    public final boolean isActive() {
        return enabled;
    }

    @Override
    public final void draw(Session session, Request3 request, PointerEventHolder holder, Function1 continuation) {
        // getClass() is called only for its side effect: a null session or request throws a
        // NullPointerException here, before any task is built or the invoker runs.
        session.getClass();
        request.getClass();
        DispatchTask task = new DispatchTask(this, request, holder, continuation, 1);
        this.invoker.invoke(session, task);
    }
}
