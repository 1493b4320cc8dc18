package unnamed;

import com.renroza.liquidglass.widgets.MainActivity;

/**
 * Install-state listener of the main screen; the install-status receiver reacts on its activity.
 */
public final class UpdateListener {
    public final MainActivity activity;

    public UpdateListener(MainActivity activity) {
        this.activity = activity;
    }
}
