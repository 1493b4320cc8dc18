package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.onesignal.core.internal.application.ApplicationLifecycleHandlerBase;

/**
 * Waits for the app to come back from its settings: on focus it stops listening and tells the
 * presenter whether location is now allowed (fine or coarse).
 */
public final class ReadyAction extends ApplicationLifecycleHandlerBase {
    public final LocationPermissionPresenter presenter;

    public ReadyAction(LocationPermissionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFocus(boolean firedOnSubscribe) {
        com.onesignal.core.internal.application.impl.a service = (com.onesignal.core.internal.application.impl.a) presenter.appState;
        service.l.unsubscribe(this);
        boolean granted = ContextCompat.checkSelfPermission(service.o, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(service.o, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            presenter.onReady();
        } else {
            presenter.onPermissionChanged(false);
        }
    }
}
