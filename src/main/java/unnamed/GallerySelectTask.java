package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One Runnable per step of the picker's loading flow, chosen by action. 0 fades out the loader and
 * then runs 1, which shows the list. 2 fades out the loader and then runs 3, which shows the empty
 * state. 5 shows the loader. 6 loads the apps (off the UI thread). Any other value publishes the
 * loaded apps.
 */
public final class GallerySelectTask implements Runnable {
    public final GallerySelectActivity activity;
    public final int action;

    public GallerySelectTask(GallerySelectActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        GallerySelectActivity a = this.activity;
        switch (action) {
            case 0:
                a.loadingLayout.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new GallerySelectTask(a, 1)).start();
                return;
            case 1:
                a.loadingLayout.setVisibility(View.GONE);
                a.mainContent.setVisibility(View.VISIBLE);
                a.appList.setVisibility(View.VISIBLE);
                a.emptyStateLayout.setVisibility(View.GONE);
                a.mainContent.setAlpha(0f);
                a.mainContent.setTranslationY(50f);
                a.mainContent.animate().alpha(1f).translationY(0f).setDuration(400)
                        .setInterpolator(new DecelerateInterpolator()).start();
                a.updateCountText();
                return;
            case 2:
                a.loadingLayout.animate().alpha(0f).setDuration(200)
                        .withEndAction(new GallerySelectTask(a, 3)).start();
                return;
            case 3:
                a.loadingLayout.setVisibility(View.GONE);
                a.mainContent.setVisibility(View.VISIBLE);
                a.appList.setVisibility(View.GONE);
                a.emptyStateLayout.setVisibility(View.VISIBLE);
                a.emptyStateLayout.setAlpha(0f);
                a.emptyStateLayout.setTranslationY(30f);
                a.emptyStateLayout.animate().alpha(1f).translationY(0f).setDuration(300)
                        .setInterpolator(new DecelerateInterpolator()).start();
                a.updateCountText();
                return;
            case 5:
                a.mainContent.setVisibility(View.GONE);
                a.emptyStateLayout.setVisibility(View.GONE);
                a.loadingLayout.setVisibility(View.VISIBLE);
                a.loadingLayout.setAlpha(0f);
                a.loadingLayout.setScaleX(0.8f);
                a.loadingLayout.setScaleY(0.8f);
                a.loadingLayout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300)
                        .setInterpolator(new DecelerateInterpolator()).start();
                return;
            case 6:
                // Gallery apps come first after the fixed entry, then the other apps, each by name.
                try {
                    a.allApps.clear();
                    a.allApps.add(new GalleryAppEntry("Default (Auto Gallery)", "auto", a.getDrawable(R.drawable.clock_set), "Automatically tries to open gallery apps"));
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PackageManager pm = a.getPackageManager();
                    ArrayList<GalleryAppEntry> found = new ArrayList<>();
                    for (ResolveInfo res : pm.queryIntentActivities(intent, 0)) {
                        String packageName = res.activityInfo.packageName;
                        // This app itself is never listed.
                        if (packageName.equals(a.getPackageName())) continue;
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                            boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            // Non-system apps always qualify; system apps when their package
                            // looks like one of the known kinds.
                            if (!isSystem || GallerySelectActivity.matchesKnownApp(packageName)) {
                                String label = res.loadLabel(pm).toString();
                                found.add(new GalleryAppEntry(label, packageName, res.loadIcon(pm),
                                        GallerySelectActivity.describeAppType(packageName, label)));
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                            // Removed between the query and this lookup.
                        }
                    }
                    Collections.sort(found, (x, y) -> {
                        boolean gx = GallerySelectActivity.isGalleryApp(x.packageName);
                        boolean gy = GallerySelectActivity.isGalleryApp(y.packageName);
                        if (gx != gy) return gx ? -1 : 1;
                        return x.label.compareToIgnoreCase(y.label);
                    });
                    a.allApps.addAll(found);
                    a.mainHandler.post(new GallerySelectTask(a, 7));
                } catch (Exception e) {
                    e.printStackTrace();
                    a.mainHandler.post(new TaskRunner(9, a, e));
                }
                return;
            default:
                // Publishes the full list, then reapplies a search typed while loading.
                a.filteredApps.clear();
                a.filteredApps.addAll(a.allApps);
                if (a.adapter != null) a.adapter.notifyDataSetChanged();
                a.runOnUiThread(new GallerySelectTask(a, 0));
                String query = a.searchField != null ? a.searchField.getText().toString().trim() : "";
                if (!query.isEmpty()) {
                    a.filterAppsAsync(query);
                }
                return;
        }
    }
}
