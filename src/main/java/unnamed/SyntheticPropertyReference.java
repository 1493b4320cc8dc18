/*
 * Property reference for a synthetic Java property that refuses reflection. A bound reference
 * fails through IndexErrors.fail. An unbound one throws unless a separate reflected object exists,
 * in which case the same check is repeated on that object. get runs this check first, and invoke
 * delegates to get.
 */
package unnamed;

import kotlin.jvm.KotlinReflectionNotSupportedError;

public class SyntheticPropertyReference extends AbstractPropertyReference implements PropertyReference, PropertyAccessor {
    @Override
    public final KPropertyReflection getReflection() {
        ReflectionHolder.factory.getClass();
        return this;
    }

    public SyntheticPropertyReference(Class owner, String name, String signature, int flags) {
        super(flags, owner, VoidValue.INSTANCE, name, signature);
    }

    public final void checkReflectionSupported() {
        if (!this.isBound) {
            // If getReflected returns this same object, no separate reflection implementation
            // exists and the error is thrown. Otherwise the reflected object must be a
            // SyntheticPropertyReference, or the cast fails.
            KPropertyReflection reflected = getReflected();
            if (reflected == this) {
                throw new KotlinReflectionNotSupportedError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
            }
            ((SyntheticPropertyReference) ((PropertyAccessor) reflected)).checkReflectionSupported();
            return;
        }
        IndexErrors.fail("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
    }

    @Override
    public Object get(Object obj) {
        checkReflectionSupported();
        throw null;
    }

    @Override
    public final Object invoke(Object obj) {
        return get(obj);
    }

    /** The property's name, as the stored model's JSON keys it. */
    public final String key = this.name;
}
