package unnamed;

/**
 * A vectorized animation spec that animates every dimension with the float spec that anims gives
 * for it (Compose VectorizedFloatAnimationSpec, obfuscated).
 */
public final class VectorizedFloatAnimationSpec implements VectorizedAnimationSpec {
    public final FloatSpecLookup anims;

    public VectorizedFloatAnimationSpec(FloatSpecLookup anims) {
        this.anims = anims;
    }
}
