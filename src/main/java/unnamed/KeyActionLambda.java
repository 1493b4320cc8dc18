package unnamed;

/**
 * Function of one argument that forwards the key from keySource to the given scope as an
 * InAppMessage.
 */
public final class KeyActionLambda extends yb2 implements pe1 {
    public final KeyHolder keySource;

    public KeyActionLambda(KeyHolder keySource) {
        super(1);
        this.keySource = keySource;
    }

    @Override
    public final Object invoke(Object obj) {
        ActionScope actionScope = (ActionScope) obj;
        // Throws NullPointerException for a null scope before the key is read.
        actionScope.getClass();
        String key = this.keySource.getKey();
        ((InAppMessage) actionScope).handleKey(key);
        return j75.a;
    }
}
