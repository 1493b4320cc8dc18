/*
 * Exposes a coroutine context through one getter for implementing classes.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface DataSourceProvider {
    CoroutineContext getDataSource();
}
