package unnamed;

import android.graphics.Shader;

/**
 * A brush painted by a shader made for the size of what it paints (Compose ShaderBrush):
 * gradients and image brushes give createShader.
 */
public abstract class BrushHolder2 {
    public abstract Shader createShader(long size);
}
