/*
 * A Function1 applied to a GraphicsLayerScope. It sets the layer's translationX to
 * ScopeHelpers.wrap of the owner and returns Unit, for mode 0 and every other mode alike.
 */
package unnamed;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScopeCallback implements Function1 {

    public final int mode;

    public final ValueHolder2 owner;

    public ScopeCallback(ValueHolder2 valueHolder2, int mode) {
        this.mode = mode;
        this.owner = valueHolder2;
    }

    @Override
    public final Object invoke(Object obj) {
        GraphicsLayerScope effectScope = (GraphicsLayerScope) obj;
        switch (this.mode) {
            case 0:
                effectScope.setTranslationX(ScopeHelpers.wrap(this.owner));
                return Unit.INSTANCE;
            default:
                effectScope.setTranslationX(ScopeHelpers.wrap(this.owner));
                return Unit.INSTANCE;
        }
    }
}
