/*
 * Caches RuntimeShader objects by key. Source is compiled only on the first request for each key,
 * and later requests return the stored shader.
 */
package unnamed;

import android.graphics.RuntimeShader;

import java.util.LinkedHashMap;

public final class ShaderCache implements ShaderFactory {

    public final LinkedHashMap cache;

    public ShaderCache(int size) {
        switch (size) {
            case 1:
                this.cache = new LinkedHashMap();
                break;
            default:
                // Any size other than 1 gives an access-ordered map that iterates least recently
                // used first. Size 1 keeps insertion order.
                this.cache = new LinkedHashMap(0, 0.75f, true);
                break;
        }
    }

    @Override
    public RuntimeShader getShader(String key, String source) {
        Object obj = this.cache.get(key);
        // The source argument is ignored on a hit, so a key asked for again with different source
        // still returns the first shader.
        if (obj == null) {
            obj = GlassShaderHelper.createShader(source);
            this.cache.put(key, obj);
        }
        return LineBreakCompat.toRuntimeShader(obj);
    }
}
