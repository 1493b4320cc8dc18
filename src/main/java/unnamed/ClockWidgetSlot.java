/*
 * A helper view that stores a slot type and forwards margin and gone-widget settings to its
 * SlotWidget host, so host must be set before those accessors are called. On each state update it
 * turns types 5 and 6 into 0 or 1 according to layout direction. It then copies the result to the
 * widget when that widget is a SlotWidget.
 */
package unnamed;

import android.content.Context;

public final class ClockWidgetSlot extends WidgetHelperView {
    public int type;
    public SlotWidget host;

    /**
     * The type after direction is applied; it equals type for any value other than 5 and 6.
     */
    public int flipped;

    public ClockWidgetSlot(Context context) {
        super(context);
    }

    public boolean getAllowsGoneWidget() {
        return this.host.allowsGoneWidget;
    }

    public int getMargin() {
        return this.host.margin;
    }

    public int getType() {
        return this.type;
    }

    // Types 5 and 6 resolve to 0 or 1 depending on the direction flag.
    @Override
    public final void updateState(LayoutWidget widget, boolean isRtl) {
        this.flipped = this.type;
        // In right-to-left layouts 5 maps to 1 and 6 maps to 0; otherwise the mapping is reversed.
        if (isRtl) {
            if (type == 5) {
                flipped = 1;
            } else if (type == 6) {
                flipped = 0;
            }
        } else if (type == 5) {
            flipped = 0;
        } else if (type == 6) {
            flipped = 1;
        }
        if (widget instanceof SlotWidget) {
            ((SlotWidget) widget).resolvedType = this.flipped;
        }
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.host.allowsGoneWidget = allowsGoneWidget;
    }

    public void setDpMargin(int dpMargin) {
        // Converts dp to pixels and rounds to nearest by adding 0.5 before truncating, e.g. 8 dp
        // at density 2.625 gives 21.5, stored as 21.
        this.host.margin = (int) ((dpMargin * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setMargin(int margin) {
        this.host.margin = margin;
    }

    public void setType(int type) {
        this.type = type;
    }
}
