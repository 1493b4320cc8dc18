package unnamed;

import android.view.View;

/**
 * Ends the press fade of a settings button: the view fades back in and the button's action runs
 * (kind 2 the feedback email, kind 1 the rating prompt; see WidgetSettingsClickListener 11 and
 * 12, which act at once when given no view).
 */
public final class AnimationEndAction implements Runnable {
    public final SettingsFragment fragment;
    public final View view;
    public final int kind;

    public AnimationEndAction(SettingsFragment fragment, View view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.animate().alpha(1f).setDuration(160L).start();
        if (fragment.isAdded()) {
            new WidgetSettingsClickListener(fragment, kind == 2 ? 11 : 12).onClick(null);
        }
    }
}
