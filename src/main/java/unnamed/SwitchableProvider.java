/*
 * Deserialization strategy whose constructor picks one of two modes. The no-argument form (mode 1)
 * builds its descriptor lazily and encodes or decodes an element-less structure, returning Unit
 * when decoding. The form taking another strategy (mode 0) only stores it, and all three methods
 * then throw IllegalStateException.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlinx.serialization.SerializationException;

public final class SwitchableProvider implements DeserializationStrategy {
    public final int mode;
    public final Object holder;

    public SwitchableProvider() {
        mode = 1;
        // PUBLICATION lets concurrent first accesses each run the factory, but only one result is
        // kept for every later getValue.
        holder = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DefaultValueFactory(2, this));
    }

    public SwitchableProvider(DeserializationStrategy sup) {
        mode = 0;
        holder = sup;
    }

    @Override
    public final Object deserialize(InlineValue decoder) {
        switch (mode) {
            case 0:
                throw new IllegalStateException("unsupported");
            default:
                Descriptor descriptor = getDescriptor();
                StructureDecoder composite = decoder.beginStructure(descriptor);
                int index = composite.decodeElementIndex(getDescriptor());
                // -1 means no more elements; any other index is a field this empty structure
                // lacks, so index 0 throws "Unexpected index 0".
                if (index != -1) {
                    throw new SerializationException(StringFormatter.concat("Unexpected index ", index));
                }
                composite.endStructure(descriptor);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Descriptor getDescriptor() {
        switch (mode) {
            case 0:
                throw new IllegalStateException("unsupported");
            default:
                return (Descriptor) ((Lazy) holder).getValue();
        }
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        switch (mode) {
            case 0:
                throw new IllegalStateException("unsupported");
            default:
                // Writes an empty structure; obj is never read.
                encoder.beginStructure(getDescriptor()).endStructure(getDescriptor());
                return;
        }
    }
}
