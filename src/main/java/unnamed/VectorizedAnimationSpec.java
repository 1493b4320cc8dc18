package unnamed;

/** An animation spec over vectors of floats (Compose VectorizedAnimationSpec, obfuscated). */
public interface VectorizedAnimationSpec {
}
