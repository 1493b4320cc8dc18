package unnamed;

/**
 * One class serves two deferred calls, picked by kind: 0 renders ComposeRenderer.Content, any
 * other value renders GlassToggle. The three Object fields are cast back per kind, so each
 * constructor must store them in the slots invoke reads for that kind.
 */
public final class DeferredInvoker implements df1 {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final ValueSupplier2 first;
    public final ValueSupplier2 second;
    public final pe1 callback;

    public DeferredInvoker(ValueSupplier2 first, ValueSupplier2 second, pe1 callback, ValueSupplier2 supplier, String str, gw2 composeModifier, int i) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.firstArg = supplier;
        this.secondArg = str;
        this.thirdArg = composeModifier;
    }

    public DeferredInvoker(ComposeRenderer composeRenderer, WidgetInfo3 widgetInfo3, pe1 callback, ValueSupplier2 first, pe1 function, ValueSupplier2 second, int i) {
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
                pe1 function1 = (pe1) this.thirdArg;
                dg1 composer2 = (dg1) composer;
                // Only the null check on the second argument is kept: a null throws
                // NullPointerException here, and its value is otherwise unused.
                intValue.getClass();
                int changed = l9.L(1572865);
                composeRenderer.Content(widgetInfo3, this.callback, this.first, function1, this.second, composer2, changed);
                return j75.a;
            default:
                ValueSupplier2 valueSupplier2 = (ValueSupplier2) this.firstArg;
                String str = (String) this.secondArg;
                gw2 composeModifier = (gw2) this.thirdArg;
                dg1 composer3 = (dg1) composer;
                intValue.getClass();
                int changed2 = l9.L(1);
                LiquidGlassComposables.GlassToggle(this.first, this.second, this.callback, valueSupplier2, str, composeModifier, composer3, changed2);
                return j75.a;
        }
    }
}
