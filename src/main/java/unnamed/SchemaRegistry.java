/*
 * Caches one Schema per message class and builds it from the class's raw message info on first
 * request. getSchema rejects null and returns a cached schema when one exists. Otherwise it picks
 * the lite or full runtime handlers by whether the class extends GeneratedMessageBase. Info with
 * flag bit 2 set yields an UnknownFieldSetSchema around the default instance; other info yields a
 * ReflectiveSchema. Concurrent first requests may each build a schema, but putIfAbsent makes every
 * caller receive the one stored first.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    public static final SchemaRegistry DEFAULT = new SchemaRegistry();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    /**
     * Its target supplies the per-class layout through layoutFor.
     */
    public final MultiTypeHandler factory = new MultiTypeHandler(1);

    public final Schema getSchema(Class cls) {
        ExtensionHandler extensions;
        Schema schema2;
        if (cls == null) {
            // A null class fails here before the cache is touched; ConcurrentHashMap would also
            // reject a null key.
            ThrowingHelpers.throwNullPointer("messageType");
            return null;
        }
        ConcurrentHashMap concurrentHashMap = this.cache;
        Schema schema3 = (Schema) concurrentHashMap.get(cls);
        if (schema3 == null) {
            MultiTypeHandler multiTypeHandler = this.factory;
            Class cls2 = SchemaUtil.GENERATED_MESSAGE_CLASS;
            // A class is accepted if it extends GeneratedMessageBase, or if it extends
            // SchemaUtil.GENERATED_MESSAGE_CLASS when that class exists. When
            // GENERATED_MESSAGE_CLASS is null, every class passes this check.
            if (!GeneratedMessageBase.class.isAssignableFrom(cls) && (cls2 = SchemaUtil.GENERATED_MESSAGE_CLASS) != null && !cls2.isAssignableFrom(cls)) {
                Preconditions.fail("Message classes must extend GeneratedMessage or GeneratedMessageLite");
                return null;
            } else {
                RawMessageInfo layout = ((MessageInfoSource) multiTypeHandler.target).layoutFor(cls);
                // Bit 2 of the flags selects the unknown-field-set schema: flags 3 has the bit,
                // and flags 1 does not.
                if ((layout.flags & 2) == 2) {
                    if (GeneratedMessageBase.class.isAssignableFrom(cls)) {
                        schema2 = new UnknownFieldSetSchema(SchemaUtil.LITE_UNKNOWN_FIELDS, ExtensionsHandlers.LITE, layout.defaultInstance);
                    } else {
                        UnknownFieldsHandler unknownFields = SchemaUtil.FULL_UNKNOWN_FIELDS;
                        ExtensionHandler fullExtensions = ExtensionsHandlers.FULL;
                        // A null full extension handler is reported as a runtime that failed to
                        // load, and no schema is cached.
                        if (fullExtensions != null) {
                            schema2 = new UnknownFieldSetSchema(unknownFields, fullExtensions, layout.defaultInstance);
                        } else {
                            Preconditions.illegalState("Protobuf runtime is not correctly loaded.");
                            return null;
                        }
                    }
                } else if (GeneratedMessageBase.class.isAssignableFrom(cls)) {
                    Instantiator instantiator = Instantiators.LITE;
                    ListFieldsHandler listFields = ListFieldsHandlers.LITE;
                    UnknownFieldsHandler unknownFields2 = SchemaUtil.LITE_UNKNOWN_FIELDS;
                    // Syntax code 1 leaves extensions null, so ReflectiveSchema receives no
                    // extension handler; any other code gets the lite handler.
                    if (SyntaxUtil.toCode(layout.getSyntax()) == 1) {
                        extensions = null;
                    } else {
                        extensions = ExtensionsHandlers.LITE;
                    }
                    if (!(layout instanceof RawMessageInfo)) {
                        ThrowingHelpers.throwUnsupported();
                        return null;
                    }
                    schema2 = ReflectiveSchema.create(layout, instantiator, listFields, unknownFields2, extensions, MapFieldsHandlers.LITE);
                } else {
                    Instantiator instantiator2 = Instantiators.FULL;
                    ListFieldsHandler listFields2 = ListFieldsHandlers.FULL;
                    UnknownFieldsHandler unknownFields3 = SchemaUtil.FULL_UNKNOWN_FIELDS;
                    // Same syntax rule as the lite branch, except that the full handler must also
                    // be non-null.
                    if (SyntaxUtil.toCode(layout.getSyntax()) == 1) {
                        extensions = null;
                    } else {
                        extensions = ExtensionsHandlers.FULL;
                        if (extensions == null) {
                            Preconditions.illegalState("Protobuf runtime is not correctly loaded.");
                            return null;
                        }
                    }
                    if (!(layout instanceof RawMessageInfo)) {
                        ThrowingHelpers.throwUnsupported();
                        return null;
                    }
                    schema2 = ReflectiveSchema.create(layout, instantiator2, listFields2, unknownFields3, extensions, MapFieldsHandlers.FULL);
                }
            }
            // If another thread stored a schema first, that instance is returned and the one built
            // here is dropped, so each class maps to a single schema.
            Schema schema4 = (Schema) concurrentHashMap.putIfAbsent(cls, schema2);
            if (schema4 != null) {
                return schema4;
            }
            return schema2;
        }
        return schema3;
    }
}
