package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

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
        super(R.attr.actionOverflowMenuStyle, 0, subMenuBuilder, context, anchorView, false);

        this.mode = 0;
        this.button = menuButton;

        // Without flag 0x20 on the sub-menu's item, anchor to the overflow button,
        // or to the menu view when there is no overflow button
        if ((subMenuBuilder.item.flags & 0x20) != 32) {
            // Reached only when the flag is clear, because the masked value is always either 0 or
            // 32.
            final View overflowButton = this.button.overflowButton;
            this.anchorView = overflowButton == null ? (View) this.button.menuView : overflowButton;
        }

        // Set up the callback to receive events about the state of the popup
        final ChipStateHolder callback = (ChipStateHolder) (this.presenterCallback = this.button.callback);
        final MenuPopup popup = this.popup;
        if (popup != null) {
            // A popup that is not built yet gets no callback here. Only the presenter callback
            // field holds it.
            popup.setCallback(callback);
        }
    }

    public OverflowMenuPopup(final OverflowMenuButton menuButton, final Context context,
                             final MenuBuilder menuBuilder, final View anchorView) {
        super(R.attr.actionOverflowMenuStyle, 0, menuBuilder, context, anchorView, true);

        this.mode = 1;
        this.button = menuButton;

        // Align the popup to the end of the anchor
        this.dropDownGravity = Gravity.END;

        // Set up the callback to receive events about the state of the popup
        final ChipStateHolder callback = (ChipStateHolder) (this.presenterCallback = this.button.callback);
        final MenuPopup popup = this.popup;
        if (popup != null) {
            popup.setCallback(callback);
        }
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
