/*
 * Runs one of three steps for the widget configuration screen, chosen by the int given at
 * construction. Mode 0 collects this app's placed widgets and groups them by provider component.
 * It then reads the labels the accessibility service has seen on screen and matches them against
 * provider labels to count hint sightings per provider. The results go to the activity's UI
 * handler as a WidgetUpdateTask6. Mode 1 starts capture through the activity. Any other mode asks
 * the service for a screenshot unless the activity has finished.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Rect;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.CaptureProviderSelection;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WidgetConfigTask implements Runnable {
    public final int runAction;
    public final WidgetConfigureActivity activity;
    public final GlassAccessibilityService service;

    public WidgetConfigTask(WidgetConfigureActivity activity, GlassAccessibilityService service, int mode) {
        this.runAction = mode;
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.runAction) {
            case 0:
                WidgetConfigureActivity activity = this.activity;
                GlassAccessibilityService service = this.service;
                int i = WidgetConfigureActivity.lastWidgetId;
                Map<ComponentName, int[]> groupedProviderIds = new HashMap();
                Map<ComponentName, Integer> hintProviders = new HashMap();
                List<AppWidgetProviderInfo> ownProviders = null;
                try {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                    List<Integer> allActiveWidgets = new ArrayList(WidgetPlacementTracker.getWidgetIds(activity.getApplicationContext()));
                    // The tracker's cached id list may not include this widget yet. It is reloaded
                    // once, and if the widget is still absent its id is appended so that it is
                    // still looked up below.
                    if (!allActiveWidgets.contains(activity.widgetId)) {
                        WidgetPlacementTracker.invalidateWidgetCache();
                        allActiveWidgets = new ArrayList(WidgetPlacementTracker.getWidgetIds(activity.getApplicationContext()));
                        if (!allActiveWidgets.contains(activity.widgetId)) {
                            allActiveWidgets.add(activity.widgetId);
                        }
                    }
                    // Both LinkedHashMaps keep components in the order their first widget id
                    // appears; pickerProviders keeps the last provider info seen for each
                    // component.
                    Map<ComponentName, List<Integer>> activeIdsByComponent = new LinkedHashMap();
                    Map<ComponentName, AppWidgetProviderInfo> pickerProviders = new LinkedHashMap();
                    for (Integer widgetId : allActiveWidgets) {
                        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(widgetId);
                        // Ids with no provider info, or whose provider belongs to another package,
                        // are skipped.
                        if (providerInfo != null && providerInfo.provider != null && activity.getPackageName().equals(providerInfo.provider.getPackageName())) {
                            pickerProviders.put(providerInfo.provider, providerInfo);
                            List<Integer> componentIds = (List) activeIdsByComponent.get(providerInfo.provider);
                            if (componentIds == null) {
                                componentIds = new ArrayList();
                                activeIdsByComponent.put(providerInfo.provider, componentIds);
                            }
                            componentIds.add(widgetId);
                        }
                    }
                    for (Map.Entry entry : activeIdsByComponent.entrySet()) {
                        // Each component's id list is copied into an int array, so ids 12 and 15
                        // under one component become {12, 15}.
                        int[] ids = new int[((List) entry.getValue()).size()];
                        for (int j = 0; j < ids.length; j++) {
                            ids[j] = (Integer) ((List) entry.getValue()).get(j);
                        }
                        groupedProviderIds.put((ComponentName) entry.getKey(), ids);
                    }
                    ownProviders = new ArrayList(pickerProviders.values());
                    List<BoundedLabel> frame = GlassAccessibilityService.stableSightings();
                    List<String> sightings = new ArrayList();
                    if (frame != null) {
                        for (BoundedLabel sighting : frame) {
                            sightings.add(sighting.label);
                        }
                    }
                    // The intent's source bounds locate the host view. Any sighting whose bounds
                    // contain their center sets hostViewLeft, and when several do, the last one
                    // wins.
                    Rect hostGeometry = activity.getIntent().getSourceBounds();
                    if (frame != null && hostGeometry != null) {
                        for (BoundedLabel sighting2 : frame) {
                            if (sighting2.sourceBounds.contains(hostGeometry.centerX(), hostGeometry.centerY())) {
                                activity.hostViewLeft = sighting2.sourceBounds.left;
                            }
                        }
                    }
                    Map<AppWidgetProviderInfo, String> labels = new HashMap();
                    for (AppWidgetProviderInfo provider : ownProviders) {
                        // Provider labels are trimmed before matching, and so is the placed
                        // widget's label below.
                        labels.put(provider, provider.loadLabel(activity.getPackageManager()).trim());
                    }
                    AppWidgetProviderInfo placed = appWidgetManager.getAppWidgetInfo(activity.widgetId);
                    // select receives the sighted labels, all own provider labels, and the placed
                    // widget's label, which is null when that widget has no provider info. A null
                    // result skips the hint step.
                    Set<String> matches = CaptureProviderSelection.select(sightings, labels.values(), placed == null ? null : placed.loadLabel(activity.getPackageManager()).trim());
                    if (matches != null) {
                        for (Map.Entry<AppWidgetProviderInfo, String> label : labels.entrySet()) {
                            if (matches.contains(label.getValue())) {
                                // Each matching provider maps to the number of sightings that
                                // carry its label. For example, sightings Clock, Clock and Weather
                                // with Clock matched give that provider 2, and providers sharing a
                                // label get the same count.
                                hintProviders.put(label.getKey().provider, Collections.frequency(sightings, label.getValue()));
                            }
                        }
                        Log.i("WidgetConfigure", "Capture host hints=" + frame.size() + "; keeping all providers discoverable");
                    }
                } catch (Exception e) {
                    // A failure is logged and the work gathered so far is still posted;
                    // ownProviders stays null if the failure came before it was filled.
                    Log.w("WidgetConfigure", "Visible host selection unavailable; using marker fallback", e);
                }
                // This post also runs after a caught failure, so the UI step receives whatever was
                // gathered.
                activity.uiHandler.post(new WidgetUpdateTask6(activity, ownProviders, groupedProviderIds, hintProviders, service, 5));
                return;
            case 1:
                int lastId = WidgetConfigureActivity.lastWidgetId;
                this.activity.beginCapture(this.service);
                return;
            default:
                WidgetConfigureActivity widgetConfigureActivity = this.activity;
                // Once the activity has finished, no screenshot is requested.
                if (!widgetConfigureActivity.finished) {
                    this.service.captureScreenshot(new CompositeHelper(22, widgetConfigureActivity, this.service, false), true);
                    return;
                }
                return;
        }
    }
}
