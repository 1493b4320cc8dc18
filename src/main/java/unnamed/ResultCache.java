/*
 * Holds a shared empty LoadPath with Object types and one DecodePath that has no decoders and uses
 * the unit transcoder, together with a per-instance ArrayMap and an atomic pending reference.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import androidx.collection.ArrayMap;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public final class ResultCache {
    public static final LoadPath EMPTY_SPEC = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), UnitTranscoder.get(), null)), null);
    public final ArrayMap cache = new ArrayMap();
    public final AtomicReference pending = new AtomicReference();
}
