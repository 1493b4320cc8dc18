/*
 * Pairs a class with its `TypeSettings`; both are set once in the constructor.
 */
package unnamed;

public final class TypeConfig {
    public final Class<?> clazz;
    public final TypeSettings settings;

    public TypeConfig(Class<?> clazz, TypeSettings settings) {
        this.clazz = clazz;
        this.settings = settings;
    }
}
