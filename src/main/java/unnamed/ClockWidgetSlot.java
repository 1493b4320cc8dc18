package unnamed;

import android.content.Context;

public final class ClockWidgetSlot extends WidgetHelperView {
    public int type;
    public SlotWidget host;

    public int flipped;

    public ClockWidgetSlot(Context context) {
        super(context);
    }

    /**
     * host must be assigned before any of these accessors or setters run.
     */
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
    public final void updateState(LayoutWidget widget, boolean z) {
        // Types other than 5 and 6 pass through unchanged.
        this.flipped = this.type;
        // With z set, 5 maps to 1 and 6 maps to 0; otherwise the mapping is reversed.
        if (z) {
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

    public void setAllowsGoneWidget(boolean z) {
        this.host.allowsGoneWidget = z;
    }

    public void setDpMargin(int i) {
        // Rounds dp to whole pixels: 8 dp at density 2.75 gives 22.0 + 0.5, stored as 22.
        this.host.margin = (int) ((i * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setMargin(int i) {
        this.host.margin = i;
    }

    public void setType(int i) {
        this.type = i;
    }
}
