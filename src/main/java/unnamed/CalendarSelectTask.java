/*
 * Runs one step of the calendar app picker's load-and-show cycle on a CalendarSelectActivity,
 * chosen by the action code given at construction. Action 5 fades in the loading view. Action 4
 * builds the list of launchable apps and posts the default step, which copies that list into the
 * filtered list and starts action 0. Action 0 fades out the loader and chains action 1 to reveal
 * the list, while actions 2 and 3 form the same chain but end on the empty state. Every step reads
 * and writes the activity's shared views and app lists directly.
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
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;

public final class CalendarSelectTask implements Runnable {
    /**
     * Selects the branch of run; any value other than 0 to 5 reaches the default branch, which
     * action 4 posts as 6.
     */
    public final int action;
    public final CalendarSelectActivity activity;

    public CalendarSelectTask(CalendarSelectActivity calendarSelectActivity, int action) {
        this.action = action;
        this.activity = calendarSelectActivity;
    }

    @Override
    public final void run() {
        CalendarSelectActivity calendarSelectActivity = this.activity;
        switch (this.action) {
            case 0:
                // Shrinks the loader to 80% while fading it out over 200 ms; the end action runs
                // step 1 only after the animation finishes, so the views don't swap mid-fade.
                calendarSelectActivity.loadingLayout.animate()
                        .alpha(0.0f)
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new CalendarSelectTask(calendarSelectActivity, 1))
                        .start();
                break;
            case 1:
                calendarSelectActivity.loadingLayout.setVisibility(View.GONE);
                calendarSelectActivity.mainContent.setVisibility(View.VISIBLE);
                calendarSelectActivity.appList.setVisibility(View.VISIBLE);
                calendarSelectActivity.emptyStateLayout.setVisibility(View.GONE);
                // Main content starts transparent and 50 px below its place, then rises into place
                // over 400 ms.
                calendarSelectActivity.mainContent.setAlpha(0.0f);
                calendarSelectActivity.mainContent.setTranslationY(50.0f);
                calendarSelectActivity.mainContent.animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setDuration(400)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                calendarSelectActivity.updateAppsCount();
                break;
            case 2: {
                int i = 5 ^ 3;
                // Same fade-out as step 0 without the scale, chaining step 3 instead of step 1.
                calendarSelectActivity.loadingLayout.animate()
                        .alpha(0.0f)
                        .setDuration(200)
                        .withEndAction(new CalendarSelectTask(calendarSelectActivity, 3))
                        .start();
                break;
            }
            case 3:
                calendarSelectActivity.loadingLayout.setVisibility(View.GONE);
                calendarSelectActivity.mainContent.setVisibility(View.VISIBLE);
                // Inverse of step 1: the app list stays hidden while the empty-state layout slides
                // up 30 px and fades in over 300 ms.
                calendarSelectActivity.appList.setVisibility(View.GONE);
                calendarSelectActivity.emptyStateLayout.setVisibility(View.VISIBLE);
                calendarSelectActivity.emptyStateLayout.setAlpha(0.0f);
                calendarSelectActivity.emptyStateLayout.setTranslationY(30.0f);
                calendarSelectActivity.emptyStateLayout.animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                calendarSelectActivity.updateAppsCount();
                break;
            case 4: {
                int loadingTimeout = CalendarSelectActivity.DEFAULT_VALUE;
                try {
                    // Rebuilds the list from scratch, so repeated runs don't accumulate entries;
                    // the two fixed entries always take indices 0 and 1.
                    calendarSelectActivity.allApps.clear();
                    calendarSelectActivity.allApps.add(new AppInfo("Default (Auto Calendar)", "auto", calendarSelectActivity.getDrawable(R.drawable.clock_set), "Automatically tries to open calendar apps"));
                    calendarSelectActivity.allApps.add(new AppInfo("Date & Time Settings", "settings", calendarSelectActivity.getDrawable(R.drawable.ic_settings), "Open system date and time settings"));
                    // Queries every activity launchable from the home screen; each matching
                    // activity yields its own entry, so a package with two launcher activities is
                    // listed twice.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    for (ResolveInfo res : calendarSelectActivity.getPackageManager().queryIntentActivities(intent, 0)) {
                        String packageName = res.activityInfo.packageName;
                        if (!packageName.equals(calendarSelectActivity.getPackageName())) {
                            try {
                                // A package that getApplicationInfo cannot find is skipped without
                                // ending the loop.
                                ApplicationInfo ai = calendarSelectActivity.getPackageManager().getApplicationInfo(packageName, 0);
                                // System apps are kept only when isSystemApp accepts their package
                                // name; all other installed apps are kept.
                                boolean isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                if (!isSystem || CalendarSelectActivity.isSystemApp(packageName)) {
                                    String label = res.loadLabel(calendarSelectActivity.getPackageManager()).toString();
                                    calendarSelectActivity.allApps.add(new AppInfo(label, packageName, res.loadIcon(calendarSelectActivity.getPackageManager()), CalendarSelectActivity.describeApp(packageName, label)));
                                }
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }
                        }
                    }
                    // Keep the two fixed entries first and sort the installed apps after them.
                    if (calendarSelectActivity.allApps.size() > 2) {
                        // Example: [auto, settings, B, A] copies [B, A], sorts it with
                        // ValueComparator(11), then rebuilds the list as auto and settings
                        // followed by the sorted pair; with two or fewer entries nothing is
                        // sorted.
                        ArrayList<AppInfo> sortedApps = new ArrayList<>(calendarSelectActivity.allApps.subList(2, calendarSelectActivity.allApps.size()));
                        Collections.sort(sortedApps, new ValueComparator(11));
                        ArrayList<AppInfo> sorted = new ArrayList<>();
                        sorted.addAll(calendarSelectActivity.allApps.subList(0, 2));
                        sorted.addAll(sortedApps);
                        calendarSelectActivity.allApps.clear();
                        calendarSelectActivity.allApps.addAll(sorted);
                    }
                    // Hands off to the default branch through the main handler; a failure anywhere
                    // above instead posts DispatchRunnable2 with the exception.
                    calendarSelectActivity.mainHandler.post(new CalendarSelectTask(calendarSelectActivity, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                    calendarSelectActivity.mainHandler.post(new DispatchRunnable2(11, calendarSelectActivity, e));
                }
                break;
            }
            case 5:
                // Resets to the loading state: content and empty state hidden, loader starting
                // transparent at 80% scale and growing to full size over 300 ms.
                calendarSelectActivity.mainContent.setVisibility(View.GONE);
                calendarSelectActivity.emptyStateLayout.setVisibility(View.GONE);
                calendarSelectActivity.loadingLayout.setVisibility(View.VISIBLE);
                calendarSelectActivity.loadingLayout.setAlpha(0.0f);
                calendarSelectActivity.loadingLayout.setScaleX(0.8f);
                calendarSelectActivity.loadingLayout.setScaleY(0.8f);
                calendarSelectActivity.loadingLayout.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;
            default:
                // Reached from step 4 as action 6: the filtered list is reset to every loaded app
                // before the adapter is told, and a null adapter just skips the refresh.
                calendarSelectActivity.filteredApps.clear();
                calendarSelectActivity.filteredApps.addAll(calendarSelectActivity.allApps);
                if (calendarSelectActivity.appAdapter != null) {
                    calendarSelectActivity.appAdapter.notifyDataSetChanged();
                }
                // runOnUiThread runs step 0 at once when already on the UI thread and posts it
                // otherwise.
                calendarSelectActivity.runOnUiThread(new CalendarSelectTask(calendarSelectActivity, 0));
                TextInputEditText textInputEditText = calendarSelectActivity.searchField;
                // A missing search field counts as an empty query; a non-empty query is reapplied
                // to the fresh list so the shown rows still match the typed text.
                String searchQuery = textInputEditText != null ? WidgetUtils.getText(textInputEditText) : "";
                if (!searchQuery.isEmpty()) {
                    calendarSelectActivity.filterApps(searchQuery);
                }
                break;
        }
    }
}
