/*
 * Adapts a Kotlin one-argument function to ConfigArg and ScopeProvider: onValue passes each value
 * to the function, and getScope returns it.
 */
package unnamed;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

public final class FunctionWrapper implements ConfigArg, ScopeProvider {
    public final Function1 function;

    public FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getScope() {
        return this.function;
    }

    @Override
    public final void onValue(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object object) {
        // Any object implementing both interfaces counts as equal when its scope equals this
        // function, and hashCode follows the function's own hash.
        if (!(object instanceof ConfigArg && object instanceof ScopeProvider)) {
            return false;
        } else {
            Function scope = ((ScopeProvider)object).getScope();
            return this.function.equals(scope);
        }
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
