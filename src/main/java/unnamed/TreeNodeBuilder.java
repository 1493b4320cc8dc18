/*
 * Keyed element container that looks up entries by key, folds with a two-argument function and
 * derives new builders from another builder or a key.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface TreeNodeBuilder {

    CoroutineContext.Element createEntry(CoroutineContext.Key key);

    Object resolve(Function2 action, Object value);


    public abstract TreeNodeBuilder wrap( TreeNodeBuilder builder );

    public abstract TreeNodeBuilder withKey( CoroutineContext.Key key );
}
