package unnamed;

import com.bumptech.glide.load.Options;

import java.io.IOException;

/**
 * Decodes a source into a resource at a requested size (Glide's ResourceDecoder, obfuscated): b
 * tells whether it takes the source with these options, a decodes it.
 */
public interface GlideResourceDecoder {
    ValueProvider a(Object source, int width, int height, Options options) throws IOException;

    boolean b(Object source, Options options);
}
