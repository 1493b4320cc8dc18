/*
 * Encodes and decodes a list-valued field by handing each element to elementCodec, under a
 * length-delimited field kind registered with the List class. Reads return a one-element list.
 * Writes and size computations walk the list in order. The tagged variants write nothing and count
 * zero bytes when the list is null or empty.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class ListFieldCodec extends ModifierContext {
    public final ModifierContext elementCodec;

    public ListFieldCodec(ModifierContext modifierContext) {
        super(Context2.LENGTH_DELIMITED, ReflectionHolder.createKotlinClass(List.class), modifierContext.format, EmptyList.INSTANCE, 32);
        this.elementCodec = modifierContext;
    }

    @Override
    public final Object readValue(CodedInputReader reader) {
        return CollectionsKt.listOf(this.elementCodec.readValue(reader));
    }

    @Override
    public final Object readWithTag(MultiRoleAdapter adapter) {
        return CollectionsKt.listOf(this.elementCodec.readWithTag(adapter));
    }

    @Override
    public final void writeValue(SearchQueryListener writer, Object listValue) {
        List value = (List) listValue;
        int size = value.size();
        // Elements are written back to back with no per-element tag, so computeSize must sum the
        // same elementCodec sizes for the totals to match.
        for (int i = 0; i < size; i++) {
            this.elementCodec.writeValue(writer, value.get(i));
        }
    }

    @Override
    public final void writeWithTag(SearchQueryListener writer, int tag, Object value) {
        Collection list = (List) value;
        if (list != null && !list.isEmpty()) {
            super.writeWithTag(writer, tag, list);
        }
    }

    @Override
    public final int computeSize(Object value) {
        List list = (List) value;
        int size = list.size();
        int total = 0;
        for (int i = 0; i < size; i++) {
            total += this.elementCodec.computeSize(list.get(i));
        }
        return total;
    }

    @Override
    public final int computeSizeWithTag(int tag, Object value) {
        List list = (List) value;
        // Mirrors writeWithTag: since a null or empty list writes nothing, its size must be 0 too.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return super.computeSizeWithTag(tag, list);
    }
}
