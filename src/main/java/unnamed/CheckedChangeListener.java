package unnamed;

/**
 * Listener of a {@link com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch}: told the new checked
 * state each time it changes.
 */
public interface CheckedChangeListener {
    void onCheckedChanged(boolean checked);
}
