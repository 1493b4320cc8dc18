package unnamed;

import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;

/**
 * Posted 500 ms after a compass widget vibrated for a new direction (ObfuscatedHolder's
 * updateCompassWidgets): lets that widget class vibrate again. kind picks the class.
 */
public final class CoachRunnable implements Runnable {
    public final int kind;

    public CoachRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                CompassWidgetLarge.initialized = true;
                return;
            case 3:
                CompassWidgetLarge2.initialized = true;
                return;
            case 4:
                CompassWidgetLarge2R.enabled = true;
                return;
            case 5:
                CompassWidgetLarge3.enabledFlag = true;
                return;
            case 6:
                CompassWidgetLarge3R.initialized = true;
                return;
            case 7:
                CompassWidgetLarge4.isEnabled = true;
                return;
            case 8:
                CompassWidgetLarge4R.enabled = true;
                return;
            case 9:
                CompassWidgetLarge5R.widgetEnabled = true;
                return;
            default:
                CompassWidgetLargeR.ready = true;
        }
    }
}
