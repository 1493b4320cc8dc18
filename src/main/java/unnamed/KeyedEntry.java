/*
 * Pairs a string key with a ChannelType; both are set once in the constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

public class KeyedEntry {
    public final String key;
    public final ChannelType type;

    public KeyedEntry(@NonNull final String key, @NonNull final ChannelType type) {
        this.key = key;
        this.type = type;
    }
}
