/*
 * Holds one MainActivity, set once at construction.
 */
package unnamed;

import com.renroza.liquidglass.widgets.MainActivity;

public final class MainActivityHolder {

    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
