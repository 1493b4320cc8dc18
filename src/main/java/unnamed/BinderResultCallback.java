package unnamed;

import com.renroza.liquidglass.widgets.helper.IconComboCatalog;

/**
 * Receives a tap on one app of an icon-combo picker grid (IconComboAdapter). The picker screens
 * toggle that app in their selection.
 */
public interface BinderResultCallback {

    /** The user tapped {@code app} in the grid. */
    void onAppToggled(IconComboCatalog.ComboApp app);
}
