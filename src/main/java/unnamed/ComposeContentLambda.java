/*
 * Wraps one call to ComposeRenderer.render as a two-argument function so that the call can be
 * repeated. The first argument is taken as the ComposerImpl, the second is ignored, and every
 * other render argument is a value captured in the constructor.
 */
package unnamed;

import androidx.compose.ui.Modifier;

import com.kyant.backdrop.Backdrop;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeContentLambda implements Function2 {
    public final int $changed;

    public final ValueSupplier2 $flingBehavior;
    public final int $flags;

    public final ComposeColors $containerColor;

    public final Function1 $layoutBoundsHolder;
    public final Backdrop $modifier;
    public final Modifier $contentColor;

    public final ComposeRenderer $state;

    public ComposeContentLambda(ComposeRenderer gridLayoutOverlayState, ValueSupplier2 valueSupplier2, Function1 layoutBoundsHolder, Modifier contentColor, int i, Backdrop layerTransform, ComposeColors dial, int i2) {
        this.$state = gridLayoutOverlayState;
        this.$flingBehavior = valueSupplier2;
        this.$layoutBoundsHolder = layoutBoundsHolder;
        this.$contentColor = contentColor;
        this.$flags = i;
        this.$modifier = layerTransform;
        this.$containerColor = dial;
        this.$changed = i2;
    }

    @Override // unnamed.df1
    public final Object invoke(Object obj, Object obj2) {
        int i;
        ComposerImpl composer = (ComposerImpl) obj;
        // Bit 0 of the captured change mask is forced on before the mask goes through
        // MergedAndroidxHelpers.L. For a captured mask of 6 the input becomes 7, and L's result is
        // passed to render as its last argument.
        i = MergedAndroidxHelpers.L(this.$changed | 1);
        this.$state.render(this.$flingBehavior, this.$layoutBoundsHolder, this.$contentColor, this.$flags, this.$modifier, this.$containerColor, composer, i);
        return Unit.INSTANCE;
    }
}
