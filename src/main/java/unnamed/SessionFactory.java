/*
 * Zero-argument supplier whose invoke builds a new TimerSession on each call; INSTANCE is the
 * shared one.
 */
package unnamed;

public final class SessionFactory extends LambdaBase implements ValueSupplier2 {
    public static final SessionFactory INSTANCE = new SessionFactory();

    public SessionFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new TimerSession();
    }
}
