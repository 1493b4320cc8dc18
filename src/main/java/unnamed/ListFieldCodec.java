package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Codec for a list field in which each element goes through elementCodec.
 */
public final class ListFieldCodec extends ModifierContext {
    public final ModifierContext elementCodec;

    public ListFieldCodec(ModifierContext modifierContext) {
        super(FieldEncoding.LENGTH_DELIMITED, ReflectionHolder.createKotlinClass(List.class), modifierContext.syntax, EmptyList.INSTANCE, 32);
        this.elementCodec = modifierContext;
    }

    @Override
    public final Object decode(CodedInputReader reader) {
        // Each call reads one element and returns it in a one-element list.
        return ObjectUtils.listOf(this.elementCodec.decode(reader));
    }

    @Override
    public final Object decodeFromAdapter(MultiRoleAdapter adapter) {
        return ObjectUtils.listOf(this.elementCodec.decodeFromAdapter(adapter));
    }

    @Override
    public final void encode(SearchQueryListener writer, Object obj) {
        // Elements are written back to back with no count. encodedSize must sum the same element
        // sizes.
        List value = (List) obj;
        int size = value.size();
        for (int i = 0; i < size; i++) {
            this.elementCodec.encode(writer, value.get(i));
        }
    }

    @Override
    public final void encodeWithTag(SearchQueryListener writer, int tag, Object value) {
        Collection list = (List) value;
        // A null or empty list writes nothing, matching the 0 that encodedSizeWithTag returns.
        if (list != null && !list.isEmpty()) {
            super.encodeWithTag(writer, tag, list);
        }
    }

    @Override
    public final int encodedSize(Object obj) {
        List list = (List) obj;
        int size = list.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            total += this.elementCodec.encodedSize(list.get(i));
        }
        return total;
    }

    @Override
    public final int encodedSizeWithTag(int tag, Object obj) {
        List list = (List) obj;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return super.encodedSizeWithTag(tag, list);
    }
}
