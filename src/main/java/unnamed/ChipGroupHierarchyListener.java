package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.HashMap;
import java.util.HashSet;

/**
 * <p>A {@link ViewGroup.OnHierarchyChangeListener} to capture events when the {@link
 * ChipGroup} has children added and removed related with the internal {@link
 * ChipGroupController} of the {@link ChipGroup}.
 */
public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

  public final ChipGroup chipGroup;
  /**
   * Optional listener; it receives every add and remove after this class's own chip bookkeeping.
   */
  public ViewGroup.OnHierarchyChangeListener delegateListener;

  /**
   * Creates a {@link ViewGroup.OnHierarchyChangeListener} for a {@link ChipGroup}.
   */
  public ChipGroupHierarchyListener(ChipGroup chipGroup) {
    this.chipGroup = chipGroup;
  }

  @Override
  public final void onChildViewAdded(android.view.View parent, android.view.View child) {
    // Only direct Chip children of this group are tracked, and other views still reach the
    // delegate.
    if (parent == chipGroup && child instanceof Chip) {
      // Chips by default don't have any id assigned to them. NO_ID passed is replaced with generated id here
      if (child.getId() == View.NO_ID) {
        // The id must exist before the chip goes into chipsById, which is keyed by id.
        child.setId(View.generateViewId());
      }

      final ChipGroupController controller = chipGroup.r;
      final Chip chip = (Chip) child;
      ((HashMap) controller.chipsById).put(chip.getId(), chip);
      // A chip that is already checked when added is passed through the controller, so group state
      // reflects it.
      if (chip.isChecked()) {
        controller.check(chip);
      }

      chip.setInternalOnCheckedChangeListener(new ChipStateHolder(8, controller));
    }

    if (delegateListener != null) {
      delegateListener.onChildViewAdded(parent, child);
    }
  }

  @Override
  public final void onChildViewRemoved(android.view.View parent, android.view.View child) {
    if (parent == chipGroup && child instanceof Chip) {
      // Removing the chip from both chipsById and checkedIds keeps a detached chip from being
      // reported as present or checked.
      final ChipGroupController controller = chipGroup.r;
      final Chip chip = (Chip) child;

      // Clean up the chip listener
      chip.setInternalOnCheckedChangeListener(null);
      ((HashMap) controller.chipsById).remove(Integer.valueOf(chip.getId()));
      ((HashSet) controller.checkedIds).remove(chip.getId());
    }

    if (delegateListener != null) {
      delegateListener.onChildViewRemoved(parent, child);
    }
  }
}
