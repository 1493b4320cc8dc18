package unnamed;

import android.content.ComponentName;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.List;
import java.util.Map;

/**
 * Posted to the UI thread by WidgetConfigTask once this app's widgets are grouped by provider:
 * hands the providers, their widget ids and the on-screen sighting counts to the configure screen,
 * then starts marking the widgets.
 */
public final class WidgetUpdateTask6 implements Runnable {
    public final WidgetConfigureActivity activity;
    public final List providers;
    public final Map<ComponentName, int[]> providerIds;
    public final Map<ComponentName, Integer> sightings;
    public final GlassAccessibilityService service;
    public final int kind;

    public WidgetUpdateTask6(WidgetConfigureActivity activity, List providers, Map<ComponentName, int[]> providerIds,
                             Map<ComponentName, Integer> sightings, GlassAccessibilityService service, int kind) {
        this.activity = activity;
        this.providers = providers;
        this.providerIds = providerIds;
        this.sightings = sightings;
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WidgetConfigureActivity a = this.activity;
        if (a.finished) return;
        // A null list (the grouping failed) makes beginCapture query the providers itself.
        a.installedProviders = providers;
        a.providerWidgetIds.clear();
        a.providerWidgetIds.putAll(providerIds);
        a.candidateProviderIds.clear();
        a.candidateProviderIds.putAll(sightings);
        a.markTiming("providers");
        a.beginCapture(service);
    }
}
