/*
 * Holds a volatile current Context and a copy-on-write listener set, both of which can be read
 * across threads without locking.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;
import android.content.Context;

public final class ListenerRegistry {
    public volatile Context current;
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
}
