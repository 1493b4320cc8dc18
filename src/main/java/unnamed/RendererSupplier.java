package unnamed;

import com.kyant.backdrop.highlight.Highlight;
import com.kyant.backdrop.shadow.InnerShadow;
import com.kyant.backdrop.shadow.Shadow;

import kotlin.jvm.functions.Function0;

/**
 * No-argument lambdas over the thumb of a tab bar (a WallpaperRenderer), told apart by kind: 2
 * how far the thumb is pressed (0 to 1, the progress the tabs follow), 3 the thumb's highlight
 * and 4 its shadow (the backdrop library's defaults), 5 its inner shadow, only while pressed.
 */
public final class RendererSupplier implements ValueSupplier2, Function0 {
    public final WallpaperRenderer host;
    public final int kind;

    public RendererSupplier(WallpaperRenderer host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 2:
                return host.intensity();
            case 3:
                return Highlight.Companion.getDefault();
            case 4:
                return Shadow.Companion.getDefault();
            case 5:
                return host.intensity() > 0.0f ? InnerShadow.Companion.getDefault() : null;
            default:
                throw new IllegalStateException("RendererSupplier kind " + kind);
        }
    }
}
