package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that the screens get the support action
 * bar, the back-press dispatcher, activity-result launchers and the Material theme's widgets.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
