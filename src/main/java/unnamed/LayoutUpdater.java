package unnamed;

import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;
import com.renroza.liquidglass.widgets.services.ScreenStateReceiver;

/**
 * A deferred step, posted to a handler. kind picks what target is and what runs; each area adds
 * its own kinds.
 */
public final class LayoutUpdater implements Runnable {
    public final int kind;
    public final Object target;

    public LayoutUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13:
                // A child was added to or removed from a radial view group (the time picker's
                // clock face): its children are laid out again.
                ((RadialViewGroup) target).updateContent();
                break;
            case 15:
                // The screen widget refresh is done: the 8-second fallback is dropped and run now,
                // which finishes the screen receiver's pending broadcast.
                ScreenStateReceiver.mainHandler.removeCallbacks((Runnable) target);
                ((Runnable) target).run();
                break;
            case 28:
                // The weather settings were saved: the screen closes once the confirmation has
                // been seen.
                ((WeatherSettingsActivity) target).finishSafely();
                break;
            default:
                throw new IllegalStateException("LayoutUpdater kind " + kind + " has no step");
        }
    }
}
