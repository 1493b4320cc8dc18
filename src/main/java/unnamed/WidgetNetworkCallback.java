package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.QuickSettingsWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.QuickSettingsWidgetR;

/**
 * Cellular network callback of the mobile-data and quick-settings widgets. A cellular network
 * coming up or going away asks the widget family chosen by kind for a redraw; the providers
 * debounce the request, so a burst of events ends in one redraw.
 */
public final class WidgetNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * 0 MobileDataWidgetProvider, 1 MobileDataWidgetProviderR, 2 QuickSettingsWidget,
     * 3 QuickSettingsWidgetR. Any other value does nothing.
     */
    public final int kind;
    /** The application context the providers registered this callback with. */
    public final Context context;

    public WidgetNetworkCallback(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onAvailable(Network network) {
        scheduleRedraw();
    }

    @Override
    public final void onLost(Network network) {
        scheduleRedraw();
    }

    public final void scheduleRedraw() {
        switch (kind) {
            case 0:
                MobileDataWidgetProvider.scheduleRefresh(context);
                return;
            case 1:
                MobileDataWidgetProviderR.scheduleUpdate(context);
                return;
            case 2:
                QuickSettingsWidget.scheduleDelayedUpdate(context);
                return;
            case 3:
                QuickSettingsWidgetR.postDelayedUpdate(context);
                return;
            default:
                return;
        }
    }
}
