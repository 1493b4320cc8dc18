/*
 * Drives the app picker's load-and-reveal sequence, with the action code choosing the step. Action
 * 5 builds the full app list and posts action 0 through the activity's UI handler. Action 0 copies
 * that list into the filtered list, runs action 1 on the UI thread and reapplies any search text.
 * Action 1 shrinks and fades the loading view, then runs action 3 to show the list. Action 2 fades
 * it, then runs action 4 to show the empty state. Any other code resets the screen to the loading
 * view.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

public final class AppSelectTask implements Runnable {
    public final int action;
    public final AppSelectActivity activity;

    public AppSelectTask(AppSelectActivity appSelectActivity, int action) {
        this.action = action;
        this.activity = appSelectActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                AppSelectActivity appSelectActivity = this.activity;
                // Rebuilds the filtered list as an exact copy of allApps, then tells the adapter,
                // if it exists yet, that the whole data set changed.
                appSelectActivity.filteredApps.clear();
                appSelectActivity.filteredApps.addAll(appSelectActivity.allApps);
                if (appSelectActivity.appsAdapter != null) {
                    appSelectActivity.appsAdapter.notifyDataSetChanged();
                }
                // Action 1 starts the loading view's exit, and the end action of that animation
                // reveals the list.
                appSelectActivity.runOnUiThread(new AppSelectTask(appSelectActivity, 1));
                TextInputEditText textInputEditText = appSelectActivity.searchField;
                // A missing field counts as an empty query. A non-empty query is reapplied to the
                // fresh copy, so text typed during loading still filters; an empty one leaves
                // every app shown.
                String query = textInputEditText != null ? WidgetUtils.textOf(textInputEditText) : "";
                if (!query.isEmpty()) {
                    appSelectActivity.filterApps(query);
                    return;
                }
                return;
            case 1:
                // Shrinks to 80% while fading over 200 ms. Action 3 runs only once this ends, so
                // the list never shows over the loading view.
                this.activity.loadingLayout.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new AppSelectTask(this.activity, 3)).start();
                return;
            case 2:
                this.activity.loadingLayout.animate().alpha(0.0f).setDuration(200L).withEndAction(new AppSelectTask(this.activity, 4)).start();
                return;
            case 3:
                // Swaps the loading view for the list, then slides the content up from 50 px below
                // while fading it in over 400 ms, and refreshes the count.
                this.activity.loadingLayout.setVisibility(View.GONE);
                this.activity.mainContent.setVisibility(View.VISIBLE);
                this.activity.appsList.setVisibility(View.VISIBLE);
                this.activity.emptyStateLayout.setVisibility(View.GONE);
                this.activity.mainContent.setAlpha(0.0f);
                this.activity.mainContent.setTranslationY(50.0f);
                this.activity.mainContent.animate().alpha(1.0f).translationY(0.0f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
                this.activity.updateAppsCount();
                return;
            case 4:
                // Same swap for the no-results case: the list is hidden and the empty state eases
                // up 30 px over 300 ms.
                this.activity.loadingLayout.setVisibility(View.GONE);
                this.activity.mainContent.setVisibility(View.VISIBLE);
                this.activity.appsList.setVisibility(View.GONE);
                this.activity.emptyStateLayout.setVisibility(View.VISIBLE);
                this.activity.emptyStateLayout.setAlpha(0.0f);
                this.activity.emptyStateLayout.setTranslationY(30.0f);
                this.activity.emptyStateLayout.animate().alpha(1.0f).translationY(0.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                this.activity.updateAppsCount();
                return;
            case 5:
                AppSelectActivity selectActivity = this.activity;
                try {
                    // Cleared first so a reload never stacks onto an old list. The two fixed
                    // entries then sit at indexes 0 and 1, which the sort below relies on.
                    selectActivity.allApps.clear();
                    selectActivity.allApps.add(new AppInfo2("Default (Auto Clock)", "auto", selectActivity.getDrawable(R.drawable.clock_set), "Automatically tries to open clock apps"));
                    selectActivity.allApps.add(new AppInfo2("Date & Time Settings", "settings", selectActivity.getDrawable(R.drawable.ic_settings), "Open system date and time settings"));
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // Each launcher activity becomes one entry, so a package with two launcher
                    // activities appears twice. The picker's own package is skipped.
                    for (ResolveInfo resolveInfo : selectActivity.getPackageManager().queryIntentActivities(intent, 0)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        if (!packageName.equals(selectActivity.getPackageName())) {
                            try {
                                // A package that is gone by the time of this lookup throws
                                // NameNotFoundException and is dropped without stopping the loop.
                                ApplicationInfo applicationInfo = selectActivity.getPackageManager().getApplicationInfo(packageName, 0);
                                // Non-system apps are kept,
                                // and system apps are kept only when isSystemApp accepts the
                                // package.
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || AppSelectActivity.isSystemApp(packageName)) {
                                    String label = resolveInfo.loadLabel(selectActivity.getPackageManager()).toString();
                                    selectActivity.allApps.add(new AppInfo2(label, packageName, resolveInfo.loadIcon(selectActivity.getPackageManager()), AppSelectActivity.describeApp(packageName, label)));
                                }
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }
                        }
                    }
                    // Keep the two fixed entries first and sort only the installed apps
                    if (selectActivity.allApps.size() > 2) {
                        // The slice is copied before allApps is cleared because subList is a view
                        // backed by allApps. For example, 2 fixed entries plus 5 apps gives size
                        // 7, so entries 2 to 6 are sorted and put back after the fixed pair.
                        ArrayList sortedApps = new ArrayList(selectActivity.allApps.subList(2, selectActivity.allApps.size()));
                        Collections.sort(sortedApps, new ValueComparator(8));
                        ArrayList orderedApps = new ArrayList();
                        orderedApps.addAll(selectActivity.allApps.subList(0, 2));
                        orderedApps.addAll(sortedApps);
                        selectActivity.allApps.clear();
                        selectActivity.allApps.addAll(orderedApps);
                    }
                    selectActivity.uiHandler.post(new AppSelectTask(selectActivity, 0));
                    return;
                } catch (Exception e) {
                    // Any failure, including loading the fixed entries' icons, can leave allApps
                    // part-filled. The error then goes to the UI handler instead of action 0.
                    e.printStackTrace();
                    selectActivity.uiHandler.post(new DispatchRunnable2(2, selectActivity, e));
                    return;
                }
            default:
                // Resets to the loading view, growing it from 80% size and transparent to full
                // size over 300 ms.
                this.activity.mainContent.setVisibility(View.GONE);
                this.activity.emptyStateLayout.setVisibility(View.GONE);
                this.activity.loadingLayout.setVisibility(View.VISIBLE);
                this.activity.loadingLayout.setAlpha(0.0f);
                this.activity.loadingLayout.setScaleX(0.8f);
                this.activity.loadingLayout.setScaleY(0.8f);
                this.activity.loadingLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
                return;
        }
    }
}
