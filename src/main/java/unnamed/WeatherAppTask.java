/*
 * Runnable that drives the weather-app picker screen, choosing its job from action. The default
 * action builds allApps from two fixed entries plus launcher apps and whatever addWeatherApps
 * adds, then posts action 0 through mainHandler. Action 0 copies the list into filteredApps,
 * refreshes the adapter, reapplies any search text, and runs action 1. Action 1 fades out the
 * loading view and ends with action 3, which reveals the list. Action 2 leads the same way to
 * action 4 for the empty state, and action 5 brings the loading view back.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class WeatherAppTask implements Runnable {
    public final int action;
    public final WeatherAppSelectActivity activity;

    public WeatherAppTask(WeatherAppSelectActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        int action = this.action;
        WeatherAppSelectActivity screen;
        switch (action) {
            case 0:
                screen = this.activity;
                screen.filteredApps.clear();
                screen.filteredApps.addAll(screen.allApps);
                if (screen.adapter != null) {
                    screen.adapter.notifyDataSetChanged();
                }

                // Activity.runOnUiThread runs the fade at once when already on the UI thread and
                // queues it otherwise.
                screen.runOnUiThread(new WeatherAppTask(screen, 1));
                // The full list is published first; a non-empty search field then narrows it
                // through filterApps, so text already typed still filters the fresh list.
                String query = screen.searchField != null ? WidgetUtils.textOf(screen.searchField) : "";
                if (!query.isEmpty()) {
                    screen.filterApps(query);
                }
                break;
            case 1:
                screen = this.activity;
                // withEndAction starts action 3 only after the 200 ms fade-and-shrink finishes.
                screen.loadingLayout.animate().alpha(0.0F).scaleX(0.8F).scaleY(0.8F).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new WeatherAppTask(screen, 3)).start();
                break;
            case 2:
                screen = this.activity;
                screen.loadingLayout.animate().alpha(0.0F).setDuration(200L).withEndAction(new WeatherAppTask(screen, 4)).start();
                break;
            case 3:
                screen = this.activity;
                screen.loadingLayout.setVisibility(View.GONE);
                screen.mainContent.setVisibility(View.VISIBLE);
                screen.appsRecyclerView.setVisibility(View.VISIBLE);
                screen.emptyStateLayout.setVisibility(View.GONE);
                // The content starts transparent and 50 px lower, then slides up and fades in over
                // 400 ms.
                screen.mainContent.setAlpha(0.0F);
                screen.mainContent.setTranslationY(50.0F);
                screen.mainContent.animate().alpha(1.0F).translationY(0.0F).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                screen.updateCountText();
                break;
            case 4:
                screen = this.activity;
                screen.loadingLayout.setVisibility(View.GONE);
                screen.mainContent.setVisibility(View.VISIBLE);
                screen.appsRecyclerView.setVisibility(View.GONE);
                screen.emptyStateLayout.setVisibility(View.VISIBLE);
                // The empty state uses a shorter entrance: 30 px over 300 ms.
                screen.emptyStateLayout.setAlpha(0.0F);
                screen.emptyStateLayout.setTranslationY(30.0F);
                screen.emptyStateLayout.animate().alpha(1.0F).translationY(0.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                screen.updateCountText();
                break;
            case 5:
                screen = this.activity;
                screen.mainContent.setVisibility(View.GONE);
                screen.emptyStateLayout.setVisibility(View.GONE);
                screen.loadingLayout.setVisibility(View.VISIBLE);
                screen.loadingLayout.setAlpha(0.0F);
                screen.loadingLayout.setScaleX(0.8F);
                screen.loadingLayout.setScaleY(0.8F);
                // The loading view scales from 0.8 to 1 while fading in, the reverse of action 1's
                // exit.
                screen.loadingLayout.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                break;
            default:
                screen = this.activity;

                try {
                    screen.allApps.clear();
                    // seenPackages holds every package already listed, including the
                    // pseudo-packages auto and config, so no app is added twice; the same map is
                    // handed to addWeatherApps.
                    HashMap seenPackages = new HashMap();
                    screen.allApps.add(new WeatherAppInfo("Default (Auto Weather)", "auto", screen.getDrawable(R.drawable.clock_set), "Automatically tries to open weather apps"));
                    seenPackages.put("auto", true);
                    screen.allApps.add(new WeatherAppInfo("Open Widget Config", "config", screen.getDrawable(R.drawable.ic_settings), "Open weather widget configuration"));
                    seenPackages.put("config", true);
                    Intent launcherIntent = new Intent("android.intent.action.MAIN");
                    launcherIntent.addCategory("android.intent.category.LAUNCHER");
                    // Only activities that resolve MAIN with the LAUNCHER category are considered.
                    Iterator iterator = screen.getPackageManager().queryIntentActivities(launcherIntent, 0).iterator();

                    while(true) {
                        ResolveInfo info;
                        String packageName;
                        do {
                            if (!iterator.hasNext()) {
                                screen.addWeatherApps(seenPackages);
                                // Sorting happens only when entries beyond the two fixed ones were
                                // found.
                                if (screen.allApps.size() > 2) {
                                    // the two fixed entries stay first, the rest is sorted
                                    ArrayList sortedApps = new ArrayList(screen.allApps.subList(2, screen.allApps.size()));
                                    Collections.sort(sortedApps, new RankComparator(5));
                                    ArrayList merged = new ArrayList();
                                    merged.addAll(screen.allApps.subList(0, 2));
                                    merged.addAll(sortedApps);
                                    // The list is cleared and refilled, so the same list object
                                    // now holds the sorted order.
                                    screen.allApps.clear();
                                    screen.allApps.addAll(merged);
                                }

                                // Results are handed to action 0 through mainHandler rather than
                                // applied to the views here.
                                screen.mainHandler.post(new WeatherAppTask(screen, 0));
                                return;
                            }

                            info = (ResolveInfo)iterator.next();
                            packageName = info.activityInfo.packageName;
                        } while(packageName.equals(screen.getPackageName()) || seenPackages.containsKey(packageName));

                        // A package that can no longer be found throws NameNotFoundException and
                        // is left out without a message.
                        try {
                            // system apps are listed only when isSupportedPackage accepts them
                            boolean skip = (screen.getPackageManager().getApplicationInfo(packageName, 0).flags & 1) != 0 && !WeatherAppSelectActivity.isSupportedPackage(packageName);
                            if (skip) {
                                continue;
                            }

                            String label = info.loadLabel(screen.getPackageManager()).toString();
                            screen.allApps.add(new WeatherAppInfo(label, packageName, info.loadIcon(screen.getPackageManager()), WeatherAppSelectActivity.describeApp(packageName, label)));
                            seenPackages.put(packageName, true);
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during loading skips action 0 and instead posts a TaskRunner2
                    // carrying the exception.
                    screen.mainHandler.post(new TaskRunner2(26, screen, e));
                }
        }

    }
}
