package unnamed;

/**
 * A vectorized animation spec that animates every dimension with the float spec that anims gives
 * for it (Compose VectorizedFloatAnimationSpec, obfuscated).
 */
public final class sf4 implements sa5 {
    public final ex3 anims;

    public sf4(ex3 anims) {
        this.anims = anims;
    }
}
