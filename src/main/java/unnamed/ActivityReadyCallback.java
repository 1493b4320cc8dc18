package unnamed;

import android.app.Activity;

/**
 * Waits for an activity to be in front to show the location permission pre-prompt: then it stops
 * waiting and shows it.
 */
public final class ActivityReadyCallback extends ActivityAvailableHandler {
    public final LocationPermissionPresenter presenter;

    public ActivityReadyCallback(LocationPermissionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void a(Activity activity) {
        ((com.onesignal.core.internal.application.impl.a) presenter.appState).k.unsubscribe(this);
        presenter.onPermissionChanged(true);
    }
}
