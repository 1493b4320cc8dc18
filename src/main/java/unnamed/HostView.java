package unnamed;

import android.app.Activity;

/**
 * The activity that hosts an options menu and takes the back press (ComponentActivity's part in
 * its menu and back runnables): invalidateMenu has the menu built again, refresh hands a back
 * press to the platform's own handling, which finishes the activity.
 */
public class HostView extends Activity {

    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    public static void refresh(HostView host) {
        host.onBackPressed();
    }
}
