/*
 * Describes a JSON object to the serialization layer as a map-kind structure named by the
 * JsonObject serial name. Its answers are fixed: no annotations, not nested, two elements named by
 * their index. Element descriptors and name lookups come from a delegate built from the string key
 * descriptor and the JSON element descriptor.
 */
package unnamed;

import java.util.List;

import kotlin.collections.EmptyList;

public final class JsonObjectDescriptor implements Descriptor {

    public static final String SERIAL_NAME = "kotlinx.serialization.json.JsonObject";

    public final ObjectDescriptorDelegate delegate;

    /**
     * A single shared instance; the descriptor holds no per-use state.
     */
    public static final JsonObjectDescriptor INSTANCE = new JsonObjectDescriptor();


    public JsonObjectDescriptor() {
        KeySerializer stringKey = KeySerializer.INSTANCE;
        JsonElementSerializer valueSerializer = JsonElementSerializer.INSTANCE;
        // Key descriptor first, element descriptor second, so the delegate answers for the key and
        // value slots of the map.
        this.delegate = new ObjectDescriptorDelegate(KeySerializer.descriptor, JsonElementSerializer.descriptor);
    }

    @Override
    public String getName() {
        return SERIAL_NAME;
    }

    @Override
    public List getAnnotations() {
        this.delegate.getClass();
        return EmptyList.INSTANCE;
    }

    @Override
    public SerialKind getSchema() {
        this.delegate.getClass();
        return StructureKind.MAP;
    }

    @Override
    public boolean isNested() {
        this.delegate.getClass();
        return false;
    }

    @Override
    public int getFieldCount() {
        this.delegate.getClass();
        // A map descriptor always reports two slots, one for the key and one for the value.
        return 2;
    }

    @Override
    public String getNameAt(int index) {
        this.delegate.getClass();
        // Elements have no names of their own, so index 0 is named "0" and index 1 is named "1".
        return String.valueOf(index);
    }

    @Override
    public List getValuesAt(int index) {
        // The delegate is asked about the index, but its result is not used; annotations for any
        // element are always empty.
        this.delegate.getValuesAt(index);
        return EmptyList.INSTANCE;
    }

    @Override
    public Descriptor getElement(int index) {
        return this.delegate.getElement(index);
    }

    @Override
    public int indexOfName(String name) {
        // getClass() throws NullPointerException on a null name before the lookup is delegated.
        name.getClass();
        return this.delegate.indexOfName(name);
    }
}
