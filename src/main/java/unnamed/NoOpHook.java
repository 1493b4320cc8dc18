package unnamed;

/**
 * A Hook that is never active and does no work. process only throws if session or request is null.
 */
public final class NoOpHook implements Hook {
    public static final NoOpHook INSTANCE = new NoOpHook();

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void process(Session session, Request3 request, PointerEventHolder pointerEventHolder, pe1 callback) {
        session.getClass();
        request.getClass();
    }
}
