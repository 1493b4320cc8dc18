/*
 * Loads the installed music players for MusicAppSelectActivity and moves between its loading, list
 * and empty-state views, with the step number choosing what run does. Any step outside 0 to 6
 * scans packages, fills activity.allApps and posts step 0 on success or step 1 on failure to
 * mainHandler. Step 0 copies the list into filteredApps and queues step 2 on the UI thread. Step 2
 * fades the loading view and then hands off to step 3, which reveals the list; step 1 shows a
 * toast and takes the same path. Steps 4 and 5 use the same hand-off to reach the empty state, and
 * step 6 brings the loading view back.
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
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class AppListLoader implements Runnable {
  public final MusicAppSelectActivity activity;
  /**
   * Selects the action run performs: 0 to 6 are view steps, and every other value runs the package
   * scan.
   */
  public final int step;

  public AppListLoader(final MusicAppSelectActivity activity, final int step) {
    this.step = step;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (step) {
      case 0: {
        // Resets the filtered list to the full list, so the adapter shows every app before any
        // search is applied again.
        activity.filteredApps.clear();
        activity.filteredApps.addAll(activity.allApps);
        // The adapter can be absent, and then the refresh is skipped.
        if (activity.appAdapter != null) {
          activity.appAdapter.notifyDataSetChanged();
        }
        // Step 2 animates views, so it is queued on the UI thread instead of running here.
        activity.runOnUiThread(new AppListLoader(activity, 2));
        // A missing search field counts as an empty query.
        final String query = activity.searchField != null ? WidgetUtils.getText(activity.searchField) : "";
        if (!query.isEmpty()) {
          // A non-empty query is filtered again on the executor against the newly loaded list.
          activity.executor.execute(new TaskRunner(29, activity, query));
        }
        break;
      }
      case 1: {
        Toast.makeText(activity, "Error loading apps", Toast.LENGTH_SHORT).show();
        activity.runOnUiThread(new AppListLoader(activity, 2));
        break;
      }
      case 2: {
        // Fades the loading view and shrinks it to 80 percent over 200 ms; step 3 runs only after
        // that animation ends, so the list never appears under a visible loading view.
        activity.loadingLayout.animate().alpha(0.0f).scaleX(0.8f).scaleY(0.8f).setDuration(200L).setInterpolator(new AccelerateInterpolator()).withEndAction(new AppListLoader(activity, 3)).start();
        break;
      }
      case 3: {
        // The content starts 50 px low and transparent, then
        // slides into place.
        activity.loadingLayout.setVisibility(View.GONE);
        activity.contentScroll.setVisibility(View.VISIBLE);
        activity.appList.setVisibility(View.VISIBLE);
        activity.emptyStateLayout.setVisibility(View.GONE);
        activity.contentScroll.setAlpha(0.0f);
        activity.contentScroll.setTranslationY(50.0f);
        activity.contentScroll.animate().alpha(1.0f).translationY(0.0f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
        // The count is refreshed only once the list is visible.
        activity.updateAppsCount();
        break;
      }
      case 4: {
        // A plain 200 ms fade, after which step 5 switches to the empty state.
        activity.loadingLayout.animate().alpha(0.0f).setDuration(200L).withEndAction(new AppListLoader(activity, 5)).start();
        break;
      }
      case 5: {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.contentScroll.setVisibility(View.VISIBLE);
        activity.appList.setVisibility(View.GONE);
        activity.emptyStateLayout.setVisibility(View.VISIBLE);
        // The empty state starts 30 px low and transparent, then slides up over 300 ms.
        activity.emptyStateLayout.setAlpha(0.0f);
        activity.emptyStateLayout.setTranslationY(30.0f);
        activity.emptyStateLayout.animate().alpha(1.0f).translationY(0.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
        activity.updateAppsCount();
        break;
      }
      case 6: {
        activity.contentScroll.setVisibility(View.GONE);
        activity.emptyStateLayout.setVisibility(View.GONE);
        // Starts the loading view transparent at 80 percent scale, so its grow-in mirrors the
        // shrink in step 2.
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.loadingLayout.setAlpha(0.0f);
        activity.loadingLayout.setScaleX(0.8f);
        activity.loadingLayout.setScaleY(0.8f);
        activity.loadingLayout.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300L).setInterpolator(new DecelerateInterpolator()).start();
        break;
      }
      default: {
        try {
          // Cleared first, so a repeated scan does not stack duplicate entries.
          activity.allApps.clear();
          // Holds every package already added; the containsKey checks against it give each package
          // one entry, taken from the first source that finds it.
          final HashMap loadedPackages = new HashMap();
          // The first entry has a null package name and stands for the system default choice; the
          // sort below keeps it at index 0.
          final AppEntry9 defaultApp = new AppEntry9("System Default", null, activity.getDrawable(R.drawable.ic_music), "Use system default music app");
          activity.allApps.add(defaultApp);
          loadedPackages.put("system_default", true);
          // Four intents are queried in turn: the music category, play-from-search, the music
          // player action, and a VIEW of any audio type.
          final ArrayList<Intent> intentQueries = new ArrayList<>();
          final Intent musicIntent = new Intent("android.intent.action.MAIN");
          musicIntent.addCategory("android.intent.category.APP_MUSIC");
          intentQueries.add(musicIntent);
          intentQueries.add(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH"));
          intentQueries.add(new Intent("android.intent.action.MUSIC_PLAYER"));
          final Intent audioIntent = new Intent("android.intent.action.VIEW");
          audioIntent.setType("audio/*");
          intentQueries.add(audioIntent);
          for (final Intent intent : intentQueries) {
            for (final ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 0)) {
              final String packageName = resolveInfo.activityInfo.packageName;
              // This app's own package is skipped. For example, a player that answers both the
              // music category and the audio VIEW intent is added once, from the first query.
              if (!packageName.equals(activity.getPackageName()) && !loadedPackages.containsKey(packageName)) {
                // A failing label or icon load drops only that one entry.
                try {
                  final String appName = resolveInfo.loadLabel(activity.getPackageManager()).toString();
                  final Drawable icon = resolveInfo.loadIcon(activity.getPackageManager());
                  activity.allApps.add(new AppEntry9(appName, packageName, icon, "Tap widget to open " + appName));
                  loadedPackages.put(packageName, true);
                }
                catch (final Exception e) {}
              }
            }
          }
          final Intent launcherIntent = new Intent("android.intent.action.MAIN");
          launcherIntent.addCategory("android.intent.category.LAUNCHER");
          for (final ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(launcherIntent, 0)) {
            final String packageName = resolveInfo.activityInfo.packageName;
            if (!packageName.equals(activity.getPackageName()) && !loadedPackages.containsKey(packageName)) {
              // A launcher app that none of the intents above found is kept only when isMusicApp
              // accepts its package name.
              if (!MusicAppSelectActivity.isMusicApp(packageName)) {
                continue;
              }
              try {
                final String appName = resolveInfo.loadLabel(activity.getPackageManager()).toString();
                final Drawable icon = resolveInfo.loadIcon(activity.getPackageManager());
                activity.allApps.add(new AppEntry9(appName, packageName, icon, "Tap widget to open " + appName));
                loadedPackages.put(packageName, true);
              }
              catch (final Exception e) {}
            }
          }
          final String[][] musicApps = MusicAppSelectActivity.MUSIC_APPS;
          // Checks the first five rows of MUSIC_APPS, each holding a package name and then a name,
          // and adds any installed package not already found.
          for (int i = 0; i < 5; i++) {
            final String[] musicApp = musicApps[i];
            final String packageName = musicApp[0];
            final String fallbackName = musicApp[1];
            if (!loadedPackages.containsKey(packageName)) {
              try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, and that row is then skipped.
                final ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
                final Drawable icon = activity.getPackageManager().getApplicationIcon(packageName);
                final String appName = activity.getPackageManager().getApplicationLabel(appInfo).toString();
                activity.allApps.add(new AppEntry9(appName, packageName, icon, "Tap widget to open " + appName));
                loadedPackages.put(packageName, true);
              }
              catch (final PackageManager.NameNotFoundException ex) {}
            }
          }
          // Keep the system default entry first and sort the rest
          if (activity.allApps.size() > 1) {
            // subList is a view backed by allApps, so it is copied before allApps is cleared
            // below.
            final ArrayList otherApps = new ArrayList(activity.allApps.subList(1, activity.allApps.size()));
            Collections.sort(otherApps, new NameComparator(13));
            final ArrayList sortedApps = new ArrayList();
            sortedApps.add(activity.allApps.get(0));
            sortedApps.addAll(otherApps);
            activity.allApps.clear();
            activity.allApps.addAll(sortedApps);
          }
          // Posting step 0 hands the finished list to the main thread.
          activity.mainHandler.post(new AppListLoader(activity, 0));
        }
        catch (final Exception e2) {
          e2.printStackTrace();
          activity.mainHandler.post(new AppListLoader(activity, 1));
        }
        break;
      }
    }
  }
}
