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

    public PreferenceMap(Model node, String str) {
        super(node, str);
    }

    public PreferenceMap(Model node, String str, int i, DefaultConstructorMarker marker) {
        // Bit 1 of the mask nulls node and bit 2 nulls str, so 3 nulls both.
        this((i & 1) != 0 ? null : node, (i & 2) != 0 ? null : str);
    }

    @Override
    public final void clear() {
        // Clearing writes null for each key, the same path remove uses.
        Iterator it = getData().keySet().iterator();
        while (it.hasNext()) {
            setOptAnyProperty((String) it.next(), null, ModelChangeTags.NORMAL, false);
        }
    }

    @Override
    public final boolean containsKey(Object obj) {
        // Non-String keys are never present; get and remove also return null for them.
        return obj instanceof String ? getData().containsKey((String) obj) : false;
    }

    @Override
    public boolean containsValue(Object obj) {
        return getData().containsValue(obj);
    }

    @Override
    public final Set entrySet() {
        return getEntries();
    }

    @Override
    public final Object get(Object obj) {
        // A missing key reads as null through the null default.
        return obj instanceof String ? getOptAnyProperty((String) obj, null) : null;
    }

    public Set<Map.Entry<String, Object>> getEntries() {
        Iterable iterable = (Iterable) getData().entrySet();
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            if (obj instanceof Map.Entry) {
                boolean z = false;
                // Keeps an entry unless it is marked read-only without also being marked mutable.
                if (!(obj instanceof KMappedMarker) || obj instanceof KMutableMap.Entry) {
                    z = true;
                }
                if (z) {
                    arrayList.add(obj);
                }
            }
        }
        return CollectionsKt.toSet(arrayList);
    }

    public Set<String> getKeys() {
        return getData().keySet();
    }

    public int getSize() {
        return getData().size();
    }

    public Collection<Object> getValues() {
        Iterable iterable = (Iterable) getData().values();
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        // Returns a fresh list, so changing it does not touch the stored data.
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
    public final Object put(Object obj, Object obj2) {
        String str = (String) obj;
        // A null key throws NullPointerException before anything is written; a non-String key
        // throws ClassCastException on the cast above.
        str.getClass();
        setOptAnyProperty(str, obj2, ModelChangeTags.NORMAL, false);
        return obj2;
    }

    @Override
    public final void putAll(Map map) {
        map.getClass();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            setOptAnyProperty((String) entry.getKey(), entry.getValue(), ModelChangeTags.NORMAL, false);
        }
    }

    @Override
    public final Object remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        String str = (String) obj;
        // The old value is read before the null write so it can still be returned.
        Object previous = getOptAnyProperty(str, null);
        setOptAnyProperty(str, null, ModelChangeTags.NORMAL, false);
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
