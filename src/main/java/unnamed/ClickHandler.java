package unnamed;

/**
 * androidx.activity's ComponentActivity as the app's build has it, over core's ComponentActivity:
 * its back presses go through an OnBackPressedDispatcher (LifecycleObserverA) made on first use
 * (ComponentSupplier kind 1), whose fallback is the platform's own back press (handle).
 */
public abstract class ClickHandler extends androidx.core.app.ComponentActivity {
    private LifecycleObserverA onBackPressedDispatcher;

    public final LifecycleObserverA getOnBackPressedDispatcher() {
        if (this.onBackPressedDispatcher == null) {
            this.onBackPressedDispatcher = (LifecycleObserverA) new ComponentSupplier(this, 1).invoke();
        }
        return this.onBackPressedDispatcher;
    }

    /** The platform's back press of the activity (its super.onBackPressed()). */
    public static void handle(ClickHandler activity) {
        activity.platformBackPressed();
    }

    private void platformBackPressed() {
        super.onBackPressed();
    }
}
