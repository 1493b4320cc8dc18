package unnamed;

/**
 * The settings of a JSON format (kotlinx.serialization-json's Json configuration) that element
 * names depend on: the naming strategy for the properties of classes, or null for none.
 */
public final class JsonSettings {
    public final Object namingStrategy;

    public JsonSettings(Object namingStrategy) {
        this.namingStrategy = namingStrategy;
    }
}
