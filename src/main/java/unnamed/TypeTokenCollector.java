package unnamed;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Collects a type token's supertypes (Guava's TypeToken.TypeCollector.FOR_TYPE_TOKEN): each type
 * maps to its level, one more than the highest of its direct supertypes, so that sorting by level,
 * highest first, lists a type before the types it extends, and interfaces before Object.
 */
public final class TypeTokenCollector {
    public static final TypeTokenCollector TOKENS = new TypeTokenCollector();

    private TypeTokenCollector() {
    }

    /** Puts the token and all its supertypes into map with their levels; returns the token's level. */
    public int collectTypes(Object element, Map map) {
        TypeToken type = (TypeToken) element;
        Integer existing = (Integer) map.get(type);
        if (existing != null) {
            return existing;
        }
        Class rawType = type.getRawType();
        // Interfaces are put above Object.
        int aboveMe = rawType.isInterface() ? 1 : 0;
        for (Type interfaceType : rawType.getGenericInterfaces()) {
            aboveMe = Math.max(aboveMe, collectTypes(type.resolveType(interfaceType), map));
        }
        Type superclass = rawType.getGenericSuperclass();
        if (superclass != null) {
            aboveMe = Math.max(aboveMe, collectTypes(type.resolveType(superclass), map));
        }
        map.put(type, aboveMe + 1);
        return aboveMe + 1;
    }
}
