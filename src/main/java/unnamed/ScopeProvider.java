/*
 * Single-method interface whose implementers return a Kotlin Function from getScope.
 */
package unnamed;

import kotlin.Function;

public interface ScopeProvider {
    Function getScope();
}
