/*
 * Dismiss callback shared by several dialogs, where kind chooses which screen's static value or
 * singleton the dismissal reads; nothing is written back or returned.
 */
package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 0 selects the permission dialog, 1 the count-down screen and 2 the count-down-resp screen;
     * any other value falls to the oval screen.
     */
    public final int kind;

    public DialogDismissListener(final int kind) {
        this.kind = kind;
    }

    // each case only reads a static of the owning screen; dismissing needs no further work
    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            default -> {
                int editMode = WidgetConfigActivityEventOval.DEFAULT_VALUE;
            }
            case 1 -> {
                int editMode = WidgetConfigActivityEventCountDown.DEFAULT_VALUE;
            }
            case 2 -> {
                int editMode = WidgetConfigActivityEventCountDownResp.DEFAULT_VALUE;
            }
            case 0 -> {
                PermissionDialog permissionDialog = PermissionDialog.INSTANCE;
            }
        }
    }
}
