package unnamed;

/**
 * Which naming strategy the JSON names of a descriptor's elements follow
 * (kotlinx.serialization-json's namingStrategy): the settings' one for a class, none for other
 * kinds.
 */
public final class NameValidator {
    private NameValidator() {
    }

    public static Object validate(JsonSettings settings, Descriptor descriptor) {
        return descriptor.getSchema() == StructureKinds.CLASS_KIND ? settings.namingStrategy : null;
    }
}
