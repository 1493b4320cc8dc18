package unnamed;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

/**
 * An int held in Compose state, so composables that read it recompose when it changes: the
 * selected tab of the main screen's shell, a button's icon resource.
 */
public final class WidgetInfo3 {
    public final MutableIntState state;

    public WidgetInfo3(int value) {
        this.state = SnapshotIntStateKt.mutableIntStateOf(value);
    }

    public int getInt() {
        return state.getIntValue();
    }

    public void setInt(int value) {
        state.setIntValue(value);
    }

    /** The shell's selected tab; the same value as {@link #getInt()}. */
    public void setTab(int tab) {
        state.setIntValue(tab);
    }

    /** The tab bar's current tab; the same value as {@link #getInt()}. */
    public void setIndex(int index) {
        state.setIntValue(index);
    }
}
