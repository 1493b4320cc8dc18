/*
 * Presents a Chip to accessibility services as virtual views keyed by id: 0 for the chip body and
 * 1 for a second area described with close-icon text. Hit testing, the id list, clicks, event text
 * and focus all branch on these two ids, so changing the ids in one method means changing them in
 * all of them. Focus on id 1 is kept in chip.x and may refresh the chip's drawable state.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip chipUseless) {
        super(chipUseless);
        this.chip = chip;
    }

    @Override
    public final int findVirtualViewAt(float x, float y) {
        var h = Chip.H;
        var chip = this.chip;
        // Returns 1 only if d() holds and the point falls inside Chip.a(chip); any other point,
        // even one outside the chip, gives 0.
        return chip.d()
            && Chip.a(chip).contains(x, y)
                ? 1 : 0;
    }

    @Override
    public final void collectVirtualViewIds(ArrayList virtualViewIds) {
        virtualViewIds.add(0);
        var h = Chip.H;
        var chip = this.chip;
        // Id 0 is always listed; id 1 also needs d(), a non-null o with e0 set, and a non-null r.
        if ((chip.d())
            && chip.o != null
            && chip.o.e0
            && chip.r != null
        ) {
            virtualViewIds.add(1);
        }
    }

    @Override
    public final boolean performVirtualAction(int virtualViewId, int action, Bundle arguments) {
        var handled = false;
        // Only ACTION_CLICK is handled. Id 0 delegates to performClick, and id 1 plays a sound and
        // calls r.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            var chip = this.chip;
            if (virtualViewId == 0) {
                return chip.performClick();
            }
            if (virtualViewId == 1) {
                chip.playSoundEffect(SoundEffectConstants.CLICK);
                var listener = chip.r;
                if (listener != null) {
                    listener.onClick(chip);
                    handled = true;
                }
                // This event is sent even when r is null, and in that case the method still
                // returns false.
                if (chip.D) {
                    chip.C.sendVirtualViewEvent(1, 1);
                }
            }
        }
        return handled;
    }

    @Override
    public final void populateNodeInfo(AccessibilityNodeInfoCompatLite node) {
        var nodeImpl = node.a;
        var chip = this.chip;
        // When o is null the node is reported as not checkable.
        nodeImpl.setCheckable(chip.o != null && chip.o.k0);
        nodeImpl.setClickable(chip.isClickable());
        node.i(chip.getAccessibilityClassName());
        node.n(chip.getText());
    }

    @Override
    public final void populateEventText(int virtualViewId, AccessibilityNodeInfoCompatLite event) {
        if (virtualViewId == 1) {
            var chip = this.chip;
            var contentDescription = chip.getCloseIconContentDescription();
            if (contentDescription != null) {
                event.l(contentDescription);
            } else {
                var text = chip.getText();
                // Without an explicit description, the text is the formatted resource with the
                // chip text inserted (or "" for null or empty text), then trimmed.
                event.l(
                    chip.getContext().getString(
                        R.string.mtrl_chip_close_icon_content_description,
                        !TextUtils.isEmpty(text) ? text : ""
                        ).trim()
                );
            }
            event.h(Chip.b(chip));
            event.b(t2.e);
            var enabled = chip.isEnabled();
            event.a.setEnabled(enabled);
            event.i(Button.class.getName());
        } else {
            // Any other id gets empty text and Chip.H as its bounds.
            event.l("");
            var bounds = Chip.H;
            event.h(bounds);
        }
    }

    @Override
    public final void setVirtualFocused(int virtualViewId, boolean hasFocused) {
        var chip = this.chip;
        if (virtualViewId == 1) {
            chip.x = hasFocused;
        }
        // o is read here without a null check. For id 0, x keeps its current value, but the state
        // is still re-evaluated from it.
        var settings = chip.o;
        var nextState = chip.x;
        // When f0 is null nothing happens; otherwise d0 gets pressed+enabled if x is true or Z0 if
        // it is false, and a true result refreshes the drawable state.
        if (settings.f0 != null
            ? settings.d0(nextState
                ? new int[]{ android.R.attr.state_pressed,  android.R.attr.state_enabled }
                : ChipSettings.Z0)
            : false
        ) {
            chip.refreshDrawableState();
        }
    }
}
