/*
 * Carries the tag that matched no constant. Its message names the tag and, when a serializer class
 * is given, that class's Java name; a null KClass puts the text null in the message.
 */
package unnamed;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Thrown when an enum tag has no matching constant.
 */
public final class UnknownEnumTagException extends IllegalArgumentException {
    public final int tag;

    public UnknownEnumTagException(int tag, KClass enumSerializer) {
        super(StringFormatter.prefixed(tag, "Unknown enum tag ", " for ").append(enumSerializer != null ? JvmClassMappingKt.getJavaClass(enumSerializer).getName() : null).toString());
        this.tag = tag;
    }
}
