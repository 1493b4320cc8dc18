package unnamed;

import com.bumptech.glide.load.Options;

import java.io.IOException;

/**
 * Decodes a source into a resource at a requested size (Glide's ResourceDecoder): b tells whether
 * it takes the source with these options, a decodes it (null when it can't).
 */
public interface ResourceDecoder {
    ValueProvider a(Object source, int width, int height, Options options);

    boolean b(Object source, Options options) throws IOException;
}
