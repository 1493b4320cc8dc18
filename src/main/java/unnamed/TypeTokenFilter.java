package unnamed;

import com.google.common.base.Predicate;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Filters of a type token's types (Guava's TypeToken.TypeFilter): IGNORE_TYPE_VARIABLE_OR_WILDCARD
 * keeps the tokens whose type is neither a type variable nor a wildcard.
 */
public final class TypeTokenFilter implements Predicate {
    public static final TypeTokenFilter IGNORE_TYPE_VARIABLE_OR_WILDCARD = new TypeTokenFilter();

    private TypeTokenFilter() {
    }

    @Override
    public boolean apply(Object input) {
        TypeToken type = (TypeToken) input;
        return !(type.getType() instanceof TypeVariable || type.getType() instanceof WildcardType);
    }
}
