package unnamed;

import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The lambdas a LiquidGlassSwitch hands to its glass toggle. As suppliers: kind 0 the checked
 * state, 1 the enabled state, 2 the toggle count (it grows with every setChecked call, so the
 * toggle can follow changes made in code). As a callback, kind 3 takes the state the user toggled
 * to and sets it on the switch.
 */
public final class ToggleStateLambda implements Function0<Object>, Function1<Object, Object> {
    public final LiquidGlassSwitch view;
    public final int kind;

    public ToggleStateLambda(LiquidGlassSwitch view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return view.checkedState.getValue();
            case 1:
                return view.enabledState.getValue();
            default:
                return view.toggleCount.getIntValue();
        }
    }

    @Override
    public Object invoke(Object checked) {
        view.setChecked((Boolean) checked);
        return Unit.INSTANCE;
    }
}
