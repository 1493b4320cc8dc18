/*
 * Opens one of three system settings screens using the owner adapter's context. Mode 0 opens
 * notification listener access, mode 1 opens usage access, and any other mode opens this app's
 * details page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SettingsLauncher implements Runnable {
    public final int mode;
    public final WidgetPreviewAdapter owner;

    public SettingsLauncher(WidgetPreviewAdapter widgetPreviewAdapter, int mode) {
        this.mode = mode;
        this.owner = widgetPreviewAdapter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Intent notificationIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                this.owner.context.startActivity(notificationIntent);
                break;
            case 1:
                Intent usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                this.owner.context.startActivity(usageIntent);
                break;
            default:
                Intent keyIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Context appContext = this.owner.context;
                // The package: URI carries the context's own package name, which tells the details
                // screen which app to show. Without it the intent has no target app.
                keyIntent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                appContext.startActivity(keyIntent);
                break;
        }
    }
}
