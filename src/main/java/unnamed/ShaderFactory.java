package unnamed;

import android.graphics.RuntimeShader;

/**
 * Gives the runtime shader compiled from an AGSL source, cached under a key (ShaderCache).
 */
public interface ShaderFactory {
    RuntimeShader getShader(String key, String source);
}
