package unnamed;

/**
 * The reflected form of a property reference; without kotlin-reflect a reference is its own
 * reflected form.
 */
public interface KPropertyReflection {
}
