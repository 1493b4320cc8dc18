/*
 * Adds each key to a StringJoiner as the key followed by a fixed literal suffix. The second
 * argument is never read, and both kinds produce the same text. The key must be a String, or the
 * cast throws.
 */
package unnamed;

import java.util.StringJoiner;
import java.util.function.BiConsumer;

public final class MapEntryJoiner implements BiConsumer {
    public final int kind;
    public final StringJoiner joiner;

    public MapEntryJoiner(StringJoiner joiner, int kind) {
        this.kind = kind;
        this.joiner = joiner;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                this.joiner.add(((String) obj) + "=OBFUSCATED");
                return;
            default:
                this.joiner.add(((String) obj) + "=OBFUSCATED");
                return;
        }
    }
}
