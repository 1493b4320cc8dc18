/*
 * Runs one step of the app-picker screen's loading flow, chosen by step. Step 5 scans launcher
 * apps and posts step 0 to the main handler. Step 0 copies the results into the filtered list,
 * refreshes the adapter and runs step 1. Step 1 fades out the loading view and then runs step 3,
 * which shows the list. Step 2 fades it out and then runs step 4, which shows the empty state. Any
 * other step shows the loading view. All steps except 5 change views and so run on the UI thread.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;

import java.util.Collections;

public final class TikTokSelectRunnable implements Runnable {
  public final int step;
  public final TikTokSelectActivity activity;

  @Override
  public final void run() {

    final TikTokSelectActivity activity = this.activity;
    switch (this.step) {
      case 0:
        {
          // Copy all collected apps into the filtered list
          activity.filteredApps.clear();
          // filteredApps is rebuilt from allApps, so it starts unfiltered, and a non-empty query
          // below narrows it again.
          activity.filteredApps.addAll(activity.allApps);

          // Refresh the adapter with the new list
          if (activity.appsAdapter != null) {
            activity.appsAdapter.notifyDataSetChanged();
          }

          // On the UI thread runOnUiThread runs step 1 at once, so the fade-out starts before any
          // search below is applied.
          activity.runOnUiThread(new TikTokSelectRunnable(activity, 1));
          // With no search field the query is empty and no search runs.
          String query = activity.searchField != null ? WidgetUtils.readText(activity.searchField) : "";
          if (!query.isEmpty()) {
            activity.performSearch(query);
          }
          return;
        }
      case 1:
        // The end action runs step 3 only after the 200 ms fade and shrink finish, so the list
        // appears once the loading view is gone.
        activity.loadingLayout.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new TikTokSelectRunnable(activity, 3)).start();
        return;
      case 2:
        // The other exit path: it fades without scaling and then shows the empty state through
        // step 4.
        activity.loadingLayout.animate().alpha(0.0f).setDuration(200L).withEndAction(new TikTokSelectRunnable(activity, 4)).start();
        return;
      case 3:
        activity.loadingLayout.setVisibility(View.GONE);
        activity.mainContent.setVisibility(View.VISIBLE);
        activity.appsRecyclerView.setVisibility(View.VISIBLE);
        activity.emptyStateLayout.setVisibility(View.GONE);
        // Starts transparent and 50 px lower, so the 400 ms animation slides the content up into
        // place.
        activity.mainContent.setAlpha(0.0f);
        activity.mainContent.setTranslationY(50);
        activity.mainContent.animate().alpha(1.0f).translationY(0).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
        activity.updateAppsCountText();
        return;
      case 4:
        activity.loadingLayout.setVisibility(View.GONE);
        activity.mainContent.setVisibility(View.VISIBLE);
        // Hides the list and shows the empty state, animated the same way but with a 30 px offset
        // over 300 ms.
        activity.appsRecyclerView.setVisibility(View.GONE);
        activity.emptyStateLayout.setVisibility(View.VISIBLE);
        activity.emptyStateLayout.setAlpha(0.0f);
        activity.emptyStateLayout.setTranslationY(30);
        activity.emptyStateLayout.animate().alpha(1.0f).translationY(0).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
        activity.updateAppsCountText();
        return;
        case 5: {
    // Collect launcher apps on a worker thread
    try {
        // Cleared first so that a repeated scan does not add the same apps again.
        activity.allApps.clear();

        // Fetch all apps that have launcher activities
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 returns every activity that matches MAIN plus LAUNCHER, one entry per activity,
        // so a package with two launcher activities yields two entries.
        java.util.List<ResolveInfo> resolvedList = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolvedReference : resolvedList) {
            String pkgName = resolvedReference.activityInfo.packageName;
            
            // Skip ourselves
            if (pkgName.equals(activity.getPackageName())) {
                continue;
            }
            try {
                // This lookup throws NameNotFoundException for a package that is missing at this
                // point, and that package is then skipped.
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkgName, 0);
                String appLabel = resolvedReference.loadLabel(activity.getPackageManager()).toString();
                Drawable appIcon = resolvedReference.loadIcon(activity.getPackageManager());
                
                // Determine specific descriptions for key apps
                String description;
                // The one exact package gets the default description, other packages that
                // isTikTokPackage accepts get a generic one, and every other app gets a tap hint
                // with its label, for example "Tap widget to open Maps".
                if (pkgName.equals("com.ss.android.ugc.trill")) {
                    description = "Official TikTok app (Default)";
                } else if (TikTokSelectActivity.isTikTokPackage(pkgName)) {
                    description = "TikTok related app";
                } else {
                    description = "Tap widget to open " + appLabel;
                }
                
                AppEntry3 app = new AppEntry3(appLabel, pkgName, appIcon, description);
                activity.allApps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // Skip packages that cannot be found
            }
        }
        
        // Sort the collected apps
        if (activity.allApps.size() > 0) {
            // Sorting is skipped for an empty list, and RankComparator, which is given the
            // activity, sets the order. Step 0 is then posted to mainHandler, because the list is
            // built off the main thread.
            Collections.sort(activity.allApps, new RankComparator(activity));
        }
        
        // Once processing is finished, initiate the populate step on the main thread
        activity.mainHandler.post(new TikTokSelectRunnable(activity, 0));
        
    } catch (Exception e) {
        // On any failure step 0 is never posted, so the shown list stays as it was and allApps may
        // be only partly filled.
        e.printStackTrace();
        // Report the failure back on the main thread
        activity.mainHandler.post(new TaskRunner2(17, activity, e));
    }
    
    return;
}
    default: // Shows the loading state
        // Hides the other two states first so only the loading view shows, then starts it
        // transparent at 80% scale for a 300 ms fade and grow; any step not listed, for example 6,
        // lands here.
        activity.mainContent.setVisibility(View.GONE);
        activity.emptyStateLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.loadingLayout.setAlpha(0f);
        activity.loadingLayout.setScaleX(0.8f);
        activity.loadingLayout.setScaleY(0.8f);
        
        // Fade in and scale up the loading layout
        activity.loadingLayout.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(300)
            .setInterpolator(new DecelerateInterpolator())
            .start();
        return;
    }
  }

  public TikTokSelectRunnable(TikTokSelectActivity activity, int step) {
    this.step = step;
    this.activity = activity;
  }
}
