/*
 * Captures the arguments of one of two composable calls so the call can run later as a
 * two-argument function that takes a Composer and an int. The constructor that is used fixes kind,
 * and invoke switches on kind to choose the call. Kind 0 renders ComposeRenderer.Content and any
 * other kind renders LiquidGlassComposables.GlassToggle. Both recompute changed flags and return
 * Unit.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DeferredInvoker implements Function2 {
    /**
     * The toggle constructor sets this to 1 and the renderer constructor sets it to 0; invoke
     * treats every value other than 0 as the toggle case.
     */
    public final int kind;
    /**
     * The three Object fields hold different types for each kind and are cast back in invoke; for
     * example, secondArg is a WidgetInfo3 for kind 0 and a String for kind 1.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Function0 first;
    public final Function0 second;
    public final Function1 callback;

    public DeferredInvoker(Function0 first, Function0 second, Function1 callback, Function0 supplier, String tooltipTitle, Modifier composeModifier, int i) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.firstArg = supplier;
        this.secondArg = tooltipTitle;
        this.thirdArg = composeModifier;
    }

    public DeferredInvoker(ComposeRenderer composeRenderer, WidgetInfo3 widgetInfo3, Function1 callback, Function0 first, Function1 function, Function0 second, int i) {
        this.kind = 0;
        this.firstArg = composeRenderer;
        this.secondArg = widgetInfo3;
        this.callback = callback;
        this.first = first;
        this.thirdArg = function;
        this.second = second;
    }

    @Override public final Object invoke(Object composer, Object intValue) {
        switch (this.kind) {
            case 0:
                ComposeRenderer composeRenderer = (ComposeRenderer) this.firstArg;
                WidgetInfo3 widgetInfo3 = (WidgetInfo3) this.secondArg;
                Function1 function1 = (Function1) this.thirdArg;
                Composer composer2 = (Composer) composer;
                // Only checks that the int argument is not null, throwing NullPointerException if
                // it is; its value is never passed on, because the changed flags come from a fixed
                // constant.
                intValue.getClass();
                int changed = RecomposeScopeImplKt.updateChangedFlags(1572865);
                composeRenderer.Content(widgetInfo3, this.callback, this.first, function1, this.second, composer2, changed);
                return Unit.INSTANCE;
            default:
                Function0 valueSupplier2 = (Function0) this.firstArg;
                String tooltipTitle = (String) this.secondArg;
                Modifier composeModifier = (Modifier) this.thirdArg;
                Composer composer3 = (Composer) composer;
                intValue.getClass();
                int changed2 = RecomposeScopeImplKt.updateChangedFlags(1);
                LiquidGlassComposables.GlassToggle(this.first, this.second, this.callback, valueSupplier2, tooltipTitle, composeModifier, composer3, changed2);
                return Unit.INSTANCE;
        }
    }
}
