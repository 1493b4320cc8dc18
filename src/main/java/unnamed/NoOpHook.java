/*
 * Hook that is never active and draws nothing; draw only calls getClass on session and request,
 * failing with NullPointerException when either is null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class NoOpHook implements Hook {
    public static final NoOpHook INSTANCE = new NoOpHook();

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void draw(Session session, Request3 request, PointerEventHolder pointerEventHolder, Function1 callback) {
        session.getClass();
        request.getClass();
    }
}
