package unnamed;

import android.graphics.RuntimeShader;
import android.os.Build;

public final class LiquidGlassEffect {

    public final DataSourceProvider source;
    public final GradientSpec positionSpring;
    public final GradientSpec scaleSpring;
    public final SpringAnimation alphaAnimation;
    public final SpringAnimation tintAnimation;
    public final ComposeModifier shaderHolder;
    public final ComposeModifier blurState;
    public final ActionFunction clock;
    public final RuntimeShader shader;

    // Mutable state
    public long lastFrameTime;

    /**
     * Supplies a default clock function; use the two-argument constructor to drive the animations
     * from a different clock.
     */
    public LiquidGlassEffect(final DataSourceProvider source) {
        this(source, new CombinerFunction(7));
    }

    public LiquidGlassEffect(final DataSourceProvider source, final ActionFunction clock) {
        this.source = source;
        this.clock = clock;
        this.positionSpring = new GradientSpec(0.5f, 300.0f, Float.valueOf(0.001f));
        // Two floats (1f, 1f) packed into one long
        this.scaleSpring = new GradientSpec(0.5f, 300.0f, new SpringValue((long) Float.floatToRawIntBits(1.0f) << 32 | Float.floatToRawIntBits(1.0f) & 0xffffffffL));
        this.alphaAnimation = LocationStoreProvider.createSpring(0.0f, 0.001f);
        // Starts at 0L, which packs two +0.0f halves, and targets the packed pair (1f, 1f), the
        // same value as the scale spring's.
        this.tintAnimation = new SpringAnimation(new SpringValue(0L), LocationStoreProvider.DEFAULT_SPRING, new SpringValue((long) Float.floatToRawIntBits(1.0f) << 32 | Float.floatToRawIntBits(1.0f) & 0xffffffffL));
        this.lastFrameTime = 0L;
        // RuntimeShader only exists from API 33, so shader stays null on older devices and every
        // reader has to handle null.
        if (Build.VERSION.SDK_INT >= 33) {
            GlassShaderHelper.init();
            this.shader = GlassShaderHelper.createGlowShader();
        } else {
            this.shader = null;
        }
        this.shaderHolder = BitmapUtil.lazy(new GlassShaderInvoker(this, 0));
        final MultiTypeHandler handler = new MultiTypeHandler(25, this);
        final FunctionSpec spec = RtDispatchers.DEFAULT_SPEC;
        this.blurState = new BlurStateHolder(source, null, handler, 6);
    }
}
