package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.SubMenuBuilder;

import com.renroza.liquidglass.widgets.R;

/**
 * One popup class covers two menus. The sub-menu constructor sets mode 0 and the overflow
 * constructor sets mode 1. onDismiss uses mode to decide which field on the button to clear.
 */
public final class OverflowMenuPopup extends MenuPopupHelper {
    // 0 = sub-menu popup, 1 = overflow menu popup
    public final int mode;
    public final OverflowMenuButton button;

    public OverflowMenuPopup(final OverflowMenuButton menuButton, final Context context,
                             final SubMenuBuilder subMenuBuilder, final View anchorView) {
        super(context, subMenuBuilder, anchorView, false, R.attr.actionOverflowMenuStyle);

        this.mode = 0;
        this.button = menuButton;

        // Without flag 0x20 on the sub-menu's item, anchor to the overflow button,
        // or to the menu view when there is no overflow button
        if (!((MenuItemImpl) subMenuBuilder.getItem()).isActionButton()) {
            // Reached only when the flag is clear, because the masked value is always either 0 or
            // 32.
            final View overflowButton = this.button.overflowButton;
            setAnchorView(overflowButton == null ? (View) this.button.menuView : overflowButton);
        }

        // Set up the callback to receive events about the state of the popup
        setPresenterCallback(this.button.callback);
    }

    public OverflowMenuPopup(final OverflowMenuButton menuButton, final Context context,
                             final MenuBuilder menuBuilder, final View anchorView) {
        super(context, menuBuilder, anchorView, true, R.attr.actionOverflowMenuStyle);

        this.mode = 1;
        this.button = menuButton;

        // Align the popup to the end of the anchor
        setGravity(Gravity.END);

        // Set up the callback to receive events about the state of the popup
        setPresenterCallback(this.button.callback);
    }

    @Override
    public final void onDismiss() {
        // Each mode clears only its own popup field on the button before the base dismissal runs.
        switch (this.mode) {
            case 0:
                this.button.subMenuPopup = null;
                super.onDismiss();
                return;
            default: {
                final MenuBuilder menu = this.button.menu;
                // Only the overflow path closes the button's menu. The sub-menu path leaves it
                // alone.
                if (menu != null) {
                    menu.close(true);
                }
                this.button.overflowPopup = null;
                super.onDismiss();
                return;
            }
        }
    }
}
