/*
 * Exposes a Model's property data as a mutable Map keyed by String. Reads go to the data map or to
 * getOptAnyProperty. Every write, including remove and clear, goes through setOptAnyProperty with
 * the NORMAL tag, and removal writes null. Non-String keys are ignored by the read and remove
 * paths but fail with ClassCastException in put.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.onesignal.common.modeling.Model;
import com.onesignal.common.modeling.ModelChangeTags;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

public class PreferenceMap extends Model implements Map, KMutableMap {
    public PreferenceMap() {
        this(null, null, 3, null);
    }

    public PreferenceMap(Model node, String parentProperty) {
        super(node, parentProperty);
    }

    public PreferenceMap(Model node, String parentProperty, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of the mask nulls node and bit 2 nulls parentProperty, so 3 nulls both.
        this((mask & 1) != 0 ? null : node, (mask & 2) != 0 ? null : parentProperty);
    }

    @Override
    public final void clear() {
        // Clearing writes null to each key present in the data, through the same path as put.
        Iterator it = getData().keySet().iterator();
        while (it.hasNext()) {
            setOptAnyProperty((String) it.next(), null, ModelChangeTags.NORMAL, false);
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        return key instanceof String ? getData().containsKey((String) key) : false;
    }

    @Override
    public boolean containsValue(Object value) {
        return getData().containsValue(value);
    }

    @Override
    public final Set entrySet() {
        return getEntries();
    }

    @Override
    public final Object get(Object key) {
        // Reads through getOptAnyProperty with a null default, so a missing key and a key holding
        // null both return null.
        return key instanceof String ? getOptAnyProperty((String) key, null) : null;
    }

    public Set<Map.Entry<String, Object>> getEntries() {
        Iterable iterable = (Iterable) getData().entrySet();
        ArrayList entries = new ArrayList();
        for (Object entry : iterable) {
            if (entry instanceof Map.Entry) {
                boolean keep = false;
                // Keeps plain Java entries and Kotlin mutable entries, and drops entries marked as
                // read-only Kotlin map entries. The result is a new set, not a live view.
                if (!(entry instanceof KMappedMarker) || entry instanceof KMutableMap.Entry) {
                    keep = true;
                }
                if (keep) {
                    entries.add(entry);
                }
            }
        }
        return CollectionsKt.toSet(entries);
    }

    public Set<String> getKeys() {
        return getData().keySet();
    }

    public int getSize() {
        return getData().size();
    }

    public Collection<Object> getValues() {
        Iterable iterable = (Iterable) getData().values();
        // Values are copied into a list presized to the collection size, then copied again, so
        // callers get a detached list.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return new ArrayList(arrayList);
    }

    @Override
    public boolean isEmpty() {
        return getData().isEmpty();
    }

    @Override
    public final Set keySet() {
        return getKeys();
    }

    @Override
    public final Object put(Object key, Object value) {
        // The cast rejects non-String keys, and getClass throws NullPointerException on a null
        // key.
        String name = (String) key;
        name.getClass();
        setOptAnyProperty(name, value, ModelChangeTags.NORMAL, false);
        // Returns the value just written rather than the previous one, unlike remove.
        return value;
    }

    @Override
    public final void putAll(Map map) {
        // A null map fails here before anything is written. A non-String key inside the map fails
        // at the cast after the earlier entries have already been written.
        map.getClass();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            setOptAnyProperty((String) entry.getKey(), entry.getValue(), ModelChangeTags.NORMAL, false);
        }
    }

    @Override
    public final Object remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        String name = (String) key;
        // The previous value is read before the null write so that it can be returned.
        Object previous = getOptAnyProperty(name, null);
        setOptAnyProperty(name, null, ModelChangeTags.NORMAL, false);
        return previous;
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection values() {
        return getValues();
    }
}
