package unnamed;

/** Settings of a class ({@link TypeConfig}). */
public final class TypeSettings {
}
