package unnamed;

import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;

import java.util.function.BooleanSupplier;

/**
 * Tells WidgetCaptureUpdates.updateIfCurrent whether a battery redraw is still wanted. kind 0 reads
 * the update counter of BatteryDataUsageR, any other kind that of BatteryWidgetEmoji, the same
 * split BatteryWidgetRefreshTask uses. An updateId of -1 marks a direct redraw, which is always
 * current; any other id is current only while the counter still holds it, so a deferred redraw
 * overtaken by a newer trigger is dropped.
 */
public final class CaptureToken implements BooleanSupplier {
    public final int kind;
    public final long updateId;

    public CaptureToken(int kind, long updateId) {
        this.kind = kind;
        this.updateId = updateId;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        if (this.updateId == -1L) {
            return true;
        }
        long counter = this.kind == 0
                ? BatteryDataUsageR.updateCounter.get()
                : BatteryWidgetEmoji.updateCounter.get();
        return this.updateId == counter;
    }
}
