/*
 * Holds one list whose element type depends on the method reading it: find expects EncoderEntry
 * items, findAllAssignable expects ConversionEntry items, and build treats the list as alternating
 * keys and values. The two lookups lock on the instance; build does not.
 */
package unnamed;

import java.util.ArrayList;

import com.bumptech.glide.load.Encoder;

public final class TypeRegistry {
    public final ArrayList entries;
    public TypeRegistry(int mode) {
        switch (mode){
            case 1: this.entries = new ArrayList();
                break;
            case 2: this.entries = new ArrayList();
                break;
            case 3: this.entries = new ArrayList();
                break;
            default: this.entries = new ArrayList();
        }
    }

    public Encoder find(Class type) {
        synchronized(this) {
            int count = entries.size();
            int index = 0;
            while(true) {
                if(index >= count) {
                    return null;
                }
                EncoderEntry entry = (EncoderEntry)entries.get(index);
                // The first match in list order wins, so an entry for a supertype placed earlier
                // hides a later, more specific one.
                if(entry.clazz.isAssignableFrom(type)) {
                    return entry.settings;
                }
                ++index;
            }
        }
    }

    public ArrayList findAllAssignable(Class sourceType, Class targetType) {
        ArrayList result;
        synchronized(this) {
            result = new ArrayList();
            // When the source already fits the target, only the target is returned and the entries
            // are not consulted.
            if(targetType.isAssignableFrom(sourceType)) {
                result.add(targetType);
                return result;
            }
            for(Object item: entries) {
                ConversionEntry entry = (ConversionEntry)item;
                // Each toClass is added once, in list order.
                if(entry.fromClass.isAssignableFrom(sourceType) && targetType.isAssignableFrom(entry.toClass)
                        && !result.contains(entry.toClass)) {
                    result.add(entry.toClass);
                }
            }
            return result;
        }
    }

    public KeyValueArray build() {
        // A two-element list with a non-null first element is wrapped as is, skipping the
        // empty-key pass and the comparator.
        if(entries.size() == 2 && entries.get(0) != null) {
            return new KeyValueArray(entries.toArray());
        }
        Object[] items = entries.toArray();
        // Keys sit at even positions; keys with empty content are cleared.
        for(int i = 0; i < items.length; i += 2) {
            TableKey key = (TableKey)items[i];
            // For [k1, v1, k2, v2] only k1 and k2 are checked; an empty key becomes null while its
            // value stays.
            if(key != null && key.content.isEmpty()) {
                items[i] = null;
            }
        }
        return new KeyValueArray(items, KeyValueArray.KEY_COMPARATOR);
    }
}
