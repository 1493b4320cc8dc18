/*
 * Permission callbacks for a location permission presenter. A denial reports FALSE to the
 * presenter's readySignal and queues a NoOpBlock in its pendingActions. Opening settings first
 * registers a ReadyAction with the presenter's app state through b, then launches the system
 * app-details screen for this app.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PermissionSettingsAction implements PermissionCallbacks {

    public final LocationPermissionPresenter presenter;

    public final Activity activity;

    public PermissionSettingsAction(LocationPermissionPresenter locationPermissionPresenter, Activity activity) {
        this.presenter = locationPermissionPresenter;
        this.activity = activity;
    }

    @Override
    public final void onDenied() {
        LocationPermissionPresenter locationPermissionPresenter = this.presenter;
        locationPermissionPresenter.readySignal.checkResult(Boolean.FALSE);
        locationPermissionPresenter.pendingActions.add(NoOpBlock.INSTANCE);
    }

    @Override
    public final void openAppSettings() {
        LocationPermissionPresenter locationPermissionPresenter = this.presenter;
        ((com.onesignal.core.internal.application.impl.a) locationPermissionPresenter.appState)
                .b(new ReadyAction(locationPermissionPresenter));
        Activity activity = this.activity;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The data URI is the package: scheme followed by this app's own package name, which
        // selects this app's details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
