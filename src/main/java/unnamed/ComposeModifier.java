package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * An ordered chain of modifier elements (Compose Modifier): fold runs function over the elements
 * from the outside in, starting with acc; all tells whether every element passes.
 */
public interface ComposeModifier {
    Object fold(Function2 function, Object acc);

    boolean all(Function1 predicate);
}
