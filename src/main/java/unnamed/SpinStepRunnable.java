package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;

/**
 * One posted step for the spinning game widgets and the location compass. Kinds 1 to 4 draw the
 * next animation frame (step + 1) of DiceSpinnerWidget, DiceSpinnerWidget2,
 * TruthDareWidgetProvider and TruthAndDareWidget. Kind 0 runs once the compass location has been
 * refreshed: CompassWidgetLarge5R is drawn again at the same heading, now with the new place.
 */
public final class SpinStepRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Context context;
    public final int step;
    public final float rotation;
    public final int appWidgetId;
    public final String cardinalDirection;

    public SpinStepRunnable(Object owner, Context context, int step, float rotation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.step = step;
        this.rotation = rotation;
        this.appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        this.cardinalDirection = null;
    }

    public SpinStepRunnable(Context context, int appWidgetId, float degrees, String cardinalDirection) {
        this.kind = 0;
        this.owner = null;
        this.context = context;
        this.step = 0;
        this.rotation = degrees;
        this.appWidgetId = appWidgetId;
        this.cardinalDirection = cardinalDirection;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                CompassWidgetLarge5R.updateWidget(context, manager, appWidgetId, rotation,
                        manager.getAppWidgetOptions(appWidgetId), cardinalDirection, false);
                return;
            }
            case 1:
                ((DiceSpinnerWidget) owner).animateSpin(context, step + 1, rotation);
                return;
            case 2:
                ((DiceSpinnerWidget2) owner).spinStep(context, step + 1, rotation);
                return;
            case 3:
                ((TruthDareWidgetProvider) owner).animateSpin(context, step + 1, rotation);
                return;
            default:
                ((TruthAndDareWidget) owner).animateSpin(context, step + 1, rotation);
                return;
        }
    }
}
