/*
 * Supplies a value chosen by the kind fixed at construction. Each invoke switches on kind and
 * returns one of several results: a shared instance, a fresh object, a serial descriptor for
 * kotlin.Unit, Boolean.TRUE or null. Kind 1 throws instead. Several branches only read a static
 * holder field, which makes the JVM initialise that holder class before null is returned.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.SerialKind;

/**
 * Returns a value chosen by kind; any kind other than 0 to 7 yields a new IntDefaultValue(0).
 */
public final class DefaultValueFactory implements Function0 {
    public final int kind;

    public DefaultValueFactory(final int kind) {
        this.kind = kind;
    }

    /**
     * The second argument is ignored; only kind is kept.
     */
    public DefaultValueFactory(final int kind, final Object o) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return switch (this.kind) {
            case 0 -> {
                // Static read only; the value is not used
                SharedLibraryObject ignored = KindZeroSharedHolder.a;
                yield BitmapPoolAdapter.u;
            }
            // Kind 1 never returns a value; every call throws with a message naming the missing
            // local.
            case 1 -> throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 2 -> {
                // Name and kind are constants here, so the non-blank, non-CLASS branch is the one
                // taken. The element count comes from a builder with no elements added, and there
                // are no type parameters.
                final SerialKind x = kotlinx.serialization.descriptors.StructureKind.OBJECT.INSTANCE;
                String serialName = "kotlin.Unit";
                SerialDescriptor[] typeParameters = new SerialDescriptor[0];
                boolean notBlank = !StringsKt.isBlank(serialName);
                if (notBlank) {
                    boolean isClassKind = x == kotlinx.serialization.descriptors.StructureKind.CLASS.INSTANCE;
                    if (!isClassKind) {
                        ClassSerialDescriptorBuilder builder = new ClassSerialDescriptorBuilder(serialName);
                        yield new SerialDescriptorImpl(serialName, x, builder.getElementNames$kotlinx_serialization_core().size(), ArraysKt.toList(typeParameters), builder);
                    } else {
                        // The message goes to KotlinPreconditions.h, and null is yielded only if
                        // that call returns.
                        KotlinPreconditions.h("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                        yield null;
                    }
                } else {
                    KotlinPreconditions.h("Blank serial names are prohibited");
                    yield null;
                }
            }
            // Each call passes a new empty list to ListCopyHelper.o, so callers never share the
            // list it receives.
            case 3 -> ListCopyHelper.o(new ArrayList(0));
            case 4 -> new OpaqueDefaultValue();
            case 5 -> {
                // Reading the static field runs the holder's class initialisation if it has not
                // run yet; the value itself is discarded.
                SharedLibraryObject ignored = KindFiveSharedHolder.a;
                yield null;
            }
            case 6 -> {
                OtherSharedLibraryObject ignored = DefaultValueInitHolder.a;
                yield null;
            }
            case 7 -> Boolean.TRUE;
            default -> new IntDefaultValue(0);
        };
    }


}
