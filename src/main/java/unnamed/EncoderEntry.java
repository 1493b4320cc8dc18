package unnamed;

import com.bumptech.glide.load.Encoder;

/**
 * An entry of Glide's encoder registry: the data class and the encoder that writes it.
 */
public final class EncoderEntry {
    public final Class clazz;
    public final Encoder settings;

    public EncoderEntry(Class clazz, Encoder settings) {
        this.clazz = clazz;
        this.settings = settings;
    }
}
