/*
 * A StoreBase configured with SessionFactory as its value source, the name "session" and its
 * params; null params throws NullPointerException.
 */
package unnamed;

import java.util.Objects;

public class SessionStore extends StoreBase {

    public SessionStore(SessionParams params) {
        super(
                new StoreConfig(
                        SessionFactory.INSTANCE,
                        "session",
                        Objects.requireNonNull(params)));
    }
}
