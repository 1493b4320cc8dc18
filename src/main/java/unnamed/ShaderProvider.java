/*
 * Supplies a Shader for a draw scope along with a cache key and a tile mode. DEFAULT refers to
 * SharedInstances.INSTANCE.
 */
package unnamed;

import android.graphics.Shader;

public interface ShaderProvider {
    SharedInstances DEFAULT = SharedInstances.INSTANCE;

    long getCacheKey();

    Shader createShader(DrawScope drawSurface, CachedBrushProvider cachedBrushProvider, ShaderFactory shaderFactory);

    int getTileMode();
}
