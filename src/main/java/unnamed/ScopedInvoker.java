/*
 * Two-argument callback taking a composer and a changed value that forwards to one of two renderer
 * methods, chosen by variant. Each branch casts the stored target and function to the types its
 * method expects and passes the stored flags with the lowest bit set, converted through
 * MergedAndroidxHelpers.L. The supplier is passed along unchanged.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScopedInvoker implements Function2 {

    // Selects which renderer entry point is called.
    public final int variant;
    public final ComposeRenderer renderer;
    public final Object target;
    public final ValueSupplier2 supplier;
    public final Function function;
    public final int flags;

    public ScopedInvoker(ComposeRenderer renderer, Object target, ValueSupplier2 supplier, Function function, int flags, int variant) {
        this.variant = variant;
        this.renderer = renderer;
        this.target = target;
        this.supplier = supplier;
        this.function = function;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        int currentFlags = this.flags;
        Function function = this.function;
        Object value = this.target;
        // Variant 0 expects a List target and a Function1; any other value expects a RowScope and
        // a ComposeColors, so a mismatch throws ClassCastException.
        switch (variant) {
            case 0:
                ((Integer) changed).getClass();
                // The changed argument is only null-checked; its value plays no part, and the call
                // always ORs 1 into the stored flags.
                this.renderer.render((List) value, this.supplier, (Function1) function, (ComposerImpl) composer, MergedAndroidxHelpers.L(currentFlags | 1));
                return unit;
            default:
                ((Integer) changed).getClass();
                // Same flag handling as variant 0, but it draws through the color-taking entry
                // point.
                this.renderer.renderWithColors((RowScope) value, this.supplier, (ComposeColors) function, (ComposerImpl) composer, MergedAndroidxHelpers.L(currentFlags | 1));
                return unit;
        }
    }
}
