/*
 * Chains two modifiers into one. fold runs the first before the second, so an accumulator sees
 * their elements in order. all requires both to pass and skips the second once the first fails.
 * equals, hashCode and toString all follow the same two parts.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ComposedTransform implements ComposeModifier {
    public final ComposeModifier first;
    public final ComposeModifier second;

    public ComposedTransform(ComposeModifier first, ComposeModifier second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object fold(Function2 function, Object acc) {
        // The accumulator from the first fold becomes the starting value for the second, so
        // nesting keeps left-to-right order.
        return second.fold(function, first.fold(function, acc));
    }

    @Override
    public final boolean all(Function1 function) {
        return first.all(function) && second.all(function);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ComposedTransform) {
            ComposedTransform other = (ComposedTransform) obj;
            return first.equals(other.first) && Intrinsics.areEqual(second, other.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both parts by position, matching equals, so swapping first and second usually
        // changes the hash.
        return second.hashCode() * 31 + first.hashCode();
    }

    @Override
    public final String toString() {
        // Folds the shared to-string lambda from an empty string and wraps the result in square
        // brackets.
        return MiscUtils.appendStringAndChar(new StringBuilder("["), (String) fold(ComposeLambdas.TO_STRING_FOLD, ""), ']');
    }
}
