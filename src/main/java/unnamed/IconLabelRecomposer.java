package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Runs LabelComposablesKt.IconLabel again with the arguments of its last call, when its group is
 * recomposed.
 */
public final class IconLabelRecomposer implements Function2<Composer, Integer, Unit> {
    public final String text;
    public final int iconRes;
    public final long color;
    public final boolean enabled;
    public final Function0 onClick;
    public final int changed;

    public IconLabelRecomposer(String text, int iconRes, long color, boolean enabled, Function0 onClick, int changed) {
        this.text = text;
        this.iconRes = iconRes;
        this.color = color;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        LabelComposablesKt.IconLabel(text, iconRes, color, enabled, onClick, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
