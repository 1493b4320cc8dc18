package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Recomposes a glass control's content with the flags it was first called with (kind 3 the ring,
 * 5 the button, 6 the icon button, 7 the switch: each runs the same content call).
 */
public final class ScopeUpdateBlock implements Function2<Composer, Integer, Unit> {
    public final int changed;
    public final int kind;
    public final ClickTaskRunner view;

    public ScopeUpdateBlock(int changed, int kind, ClickTaskRunner view) {
        this.changed = changed;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        // Bit 0 forces the restarted group to run its body again.
        view.content(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
