/*
 * Declares no members beyond those inherited from Function1.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface TypeFilter extends Function1 {}
