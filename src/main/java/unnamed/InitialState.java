package unnamed;

import java.io.Serializable;

/** The state a client starts in, before anything has happened to it. */
public final class InitialState implements Serializable {
    public static final InitialState INSTANCE = new InitialState();

    private InitialState() {
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
