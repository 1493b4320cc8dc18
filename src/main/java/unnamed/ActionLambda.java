/*
 * Captures the arguments of a text call so it can run later as a two-argument function. invoke
 * takes a composer and forwards the stored label, modifier, style, integer and boolean settings to
 * ComposeInterop.basicText, then returns Unit.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ActionLambda implements Function2 {
    public final String label;
    public final Modifier store;
    public final TextStyle request;
    public final int retries;
    public final boolean enabled;
    public final int width;
    public final int height;
    /**
     * Kept private and read only in invoke, where it seeds the flags passed to basicText.
     */
    private final int flags;

    public ActionLambda(String label, Modifier store, TextStyle request, int retries, boolean enabled, int width, int height, int flags) {
        this.label = label;
        this.store = store;
        this.request = request;
        this.retries = retries;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The render flags come from the flags captured at construction.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        ComposeInterop.basicText(this.label, this.store, this.request, this.retries, this.enabled, this.width, this.height, (Composer) composer, updatedFlags);
        // Function2 must return an object, so Unit.INSTANCE is returned as the empty result.
        return Unit.INSTANCE;
    }
}
