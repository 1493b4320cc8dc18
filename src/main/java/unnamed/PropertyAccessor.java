package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A property of one receiver: get reads it from the receiver passed in, and invoking the accessor
 * does the same.
 */
public interface PropertyAccessor extends KPropertyReflection, Function1 {
    Object get(Object receiver);
}
