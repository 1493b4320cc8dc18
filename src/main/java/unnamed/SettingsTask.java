package unnamed;

/**
 * Posted a second after the settings view is created (kind 7): the states that can change while
 * the screen settles (accessibility service, battery exemption, glass mode) are read again.
 */
public final class SettingsTask implements Runnable {
    public final SettingsFragment fragment;
    public final int kind;

    public SettingsTask(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.rootView == null) {
            return;
        }
        fragment.refreshAccessibilitySwitch();
        fragment.refreshBatteryOptimization();
        fragment.updateGlassModeSummary();
    }
}
