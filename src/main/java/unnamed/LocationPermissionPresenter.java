/*
 * Tracks the outcome of a location permission request. Readiness and denial resolve readySignal
 * with TRUE or FALSE and queue an action on pendingActions, while a grant shows a settings dialog
 * over the front activity or waits for a suitable one. start registers this presenter under the
 * key LOCATION, so the host must be a PresenterRegistry.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;

import com.renroza.liquidglass.widgets.R;
import com.onesignal.core.activities.PermissionsActivity;

public final class LocationPermissionPresenter implements PermissionRequestCallback, Startable, LocationPermissionNotifier {
    public final Host host;
    public final AppState appState;
    public final ValueWaiter readySignal;
    public final LifecycleHandlerHolder pendingActions;
    public String lastLocationKey;

    static {
        new Companion(null);
    }

    public LocationPermissionPresenter(Host host, AppState appState) {
        this.host = host;
        this.appState = appState;
        this.readySignal = new ValueWaiter();
        this.pendingActions = new LifecycleHandlerHolder();
        this.lastLocationKey = "";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    @Override
    public final void onReady() {
        // The waiter is resolved before StartJobAction is queued.
        this.readySignal.checkResult(Boolean.TRUE);
        this.pendingActions.add(StartJobAction.INSTANCE);
    }

    @Override
    public final void onPermissionChanged(boolean granted) {
        // A grant leaves readySignal unresolved here; only onReady and a denial resolve it.
        if (granted) {
            com.onesignal.core.internal.application.impl.a applicationService = (com.onesignal.core.internal.application.impl.a) this.appState;
            Activity activity = applicationService.p;
            // Explains the settings route only when a regular activity is in front.
            if (activity != null && !(activity instanceof PermissionsActivity)) {
                String title = activity.getString(R.string.location_permission_name_for_title);
                String message = activity.getString(R.string.location_permission_settings_message);
                PermissionSettingsAction settingsAction = new PermissionSettingsAction(this, activity);
                PermissionDialog.showPermissionDialog(activity, title, message, settingsAction);
                return;
            }
            // With no activity, or only the permissions activity, in front, the dialog is deferred
            // to an ActivityReadyCallback.
            applicationService.a(new ActivityReadyCallback(this));
            return;
        }
        // A denial resolves the waiter with FALSE and queues NoOpBlock in place of StartJobAction.
        this.readySignal.checkResult(Boolean.FALSE);
        this.pendingActions.add(NoOpBlock.INSTANCE);
    }

    @Override
    public final void start() {
        ((PresenterRegistry) this.host).presenters.put("LOCATION", this);
    }
}
