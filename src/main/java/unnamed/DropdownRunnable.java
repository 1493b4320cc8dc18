/*
 * Runnable bound to a DropDownPopup and a mode code. Mode 0 hides the list selection and relayouts
 * the list. Any other mode shows the popup again when the list has outgrown its visible rows.
 */
package unnamed;

import android.view.View;

public final class DropdownRunnable implements Runnable {

  public final int mode;
  public final DropDownPopup popup;

  public DropdownRunnable(DropDownPopup dropDownPopup, int type) {
    this.mode = type;
    this.popup = dropDownPopup;
  }

  @Override
  public final void run() {
    DropDownPopup dropDownPopup = this.popup;
    switch (this.mode) {
      case 0:
        DropDownListView dropDownListView = dropDownPopup.mDropDownList;
        // A popup whose list is null is left untouched in both modes.
        if (dropDownListView != null) {
          dropDownListView.setListSelectionHidden(true);
          dropDownListView.requestLayout();
          break;
        }
        break;
      default:
        // Re-shows the popup when the list has more items than it currently shows
        View listView = dropDownPopup.mDropDownList;
        // All four checks must hold: the list exists, it is attached, its item count exceeds its
        // child count, and that child count is no larger than mUnlimitedHeight. For example, 20
        // items in 8 child views with mUnlimitedHeight 10 re-shows the popup.
        if (listView != null && listView.isAttachedToWindow() && dropDownPopup.mDropDownList.getCount() > dropDownPopup.mDropDownList.getChildCount() && dropDownPopup.mDropDownList.getChildCount() <= dropDownPopup.mUnlimitedHeight) {
          dropDownPopup.mPopup.setInputMethodMode(2);
          dropDownPopup.show();
          break;
        }
        break;
    }
  }
}
