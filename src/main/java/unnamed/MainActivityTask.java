/*
 * A Runnable that runs one action on a MainActivity, chosen by the type code given at
 * construction. Type 0 opens the blur configuration and type 1 restores the saved tab. Types 2 and
 * 3 check the usage-stats and notification-listener permissions; when the permission is granted
 * they refresh widgets, show a toast and finish the activity. Any other type shows the
 * glass-editing tutorial at most once, highlighting the current tab's bounds. The task reads and
 * writes MainActivity fields directly, including pendingUpdate, which guards the tutorial against
 * being shown twice.
 */
package unnamed;

import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

public final class MainActivityTask implements Runnable {
    /**
     * Action selector read by run: 0, 1, 2 and 3 are handled explicitly, and every other value
     * falls through to the tutorial branch.
     */
    public final int type;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int type) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int type = this.type;
        boolean granted = true;
        MainActivity mainActivity = this.activity;
        switch (type) {
            case 0:
                int i2 = MainActivity.DEFAULT_VALUE;
                mainActivity.openBlurConfig();
                break;
            case 1:
                // Passes the activity's stored savedTab and isFreshLaunch values, so the result
                // depends on those fields being set before this task runs.
                mainActivity.selectTab(mainActivity.savedTab, mainActivity.isFreshLaunch);
                break;
            case 2:
                int i3 = MainActivity.DEFAULT_VALUE;
                // Checks the usage-stats app op for this app's own uid and package. Any exception,
                // for example from a missing service or an unknown op, is logged and treated the
                // same as a denial.
                try {
                    AppOpsManager appOpsManager = (AppOpsManager) mainActivity.getSystemService(Context.APP_OPS_SERVICE);
                    // Every mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not
                    // granted.
                    int opMode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), mainActivity.getPackageName());
                    if (opMode != AppOpsManager.MODE_ALLOWED) {
                        granted = false;
                    }
                    Log.d("MainActivity", "Permission check result: " + granted);
                } catch (Exception e) {
                    WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "MainActivity");
                    granted = false;
                }
                // On a grant, every widget is refreshed before the toast and finish, so the
                // activity closes only after the update has been requested. On a denial, only a
                // toast shows and the activity stays open.
                if (granted) {
                    WidgetUpdater.updateAllWidgets(mainActivity);
                    Toast.makeText(mainActivity, "Usage stats permission granted", Toast.LENGTH_SHORT).show();
                    mainActivity.finish();
                } else {
                    Toast.makeText(mainActivity, "Permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                int i4 = MainActivity.DEFAULT_VALUE;
                // The secure setting is one string listing the enabled listener components. A null
                // value and a list that lacks this package both count as not granted. The check is
                // a plain substring match on the package name, so any listed component whose name
                // contains the package name passes.
                String string = Settings.Secure.getString(mainActivity.getContentResolver(), "enabled_notification_listeners");
                if (string == null || !string.contains(mainActivity.getPackageName())) {
                    Toast.makeText(mainActivity, "Permission not granted", Toast.LENGTH_SHORT).show();
                } else {
                    // Each block below repeats one pattern for a single widget provider class. It
                    // looks up the widget ids currently placed for that provider, sends an
                    // explicit APPWIDGET_UPDATE broadcast to the provider with those ids, and logs
                    // them. When no widget of that provider is placed, the id array is empty and
                    // the broadcast still goes out.
                    Handler handler = MusicSmall.mainHandler;
                    AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds = appWidgetManagerInstance.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSmall.class));
                    Intent intent = new Intent(mainActivity, (Class<?>) MusicSmall.class);
                    intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    // "appWidgetIds" is the key AppWidgetManager.EXTRA_APPWIDGET_IDS names, which
                    // an AppWidgetProvider reads when it receives APPWIDGET_UPDATE to know which
                    // instances to update.
                    intent.putExtra("appWidgetIds", appWidgetIds);
                    mainActivity.sendBroadcast(intent);
                    // The tag string is only a log label; it has no effect on which provider
                    // receives the broadcast.
                    LogUtils.logIntArray(appWidgetIds, new StringBuilder("Force update triggered for widget IDs: "), "MusicSmallNewTest");

                    Handler handler2 = MusicSimple.mainHandler;
                    AppWidgetManager appWidgetManagerInstance2 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds2 = appWidgetManagerInstance2.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSimple.class));
                    Intent intent2 = new Intent(mainActivity, (Class<?>) MusicSimple.class);
                    intent2.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent2.putExtra("appWidgetIds", appWidgetIds2);
                    mainActivity.sendBroadcast(intent2);
                    LogUtils.logIntArray(appWidgetIds2, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimpleNewTest");

                    Handler handler3 = MusicSimpleR.mainHandler;
                    AppWidgetManager appWidgetManagerInstance3 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds3 = appWidgetManagerInstance3.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSimpleR.class));
                    Intent intent3 = new Intent(mainActivity, (Class<?>) MusicSimpleR.class);
                    intent3.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent3.putExtra("appWidgetIds", appWidgetIds3);
                    mainActivity.sendBroadcast(intent3);
                    LogUtils.logIntArray(appWidgetIds3, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimpleRNewTest");

                    // The explicit component in the intent decides the receiver, so each block
                    // reaches only its own provider class even though every block uses the same
                    // action.
                    Handler handler4 = MusicOval.mainHandler;
                    AppWidgetManager appWidgetManagerInstance4 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds4 = appWidgetManagerInstance4.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicOval.class));
                    Intent intent4 = new Intent(mainActivity, (Class<?>) MusicOval.class);
                    intent4.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent4.putExtra("appWidgetIds", appWidgetIds4);
                    mainActivity.sendBroadcast(intent4);
                    LogUtils.logIntArray(appWidgetIds4, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimpleNewTest");

                    Handler handler5 = MusicSimple2.mainHandler;
                    AppWidgetManager appWidgetManagerInstance5 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds5 = appWidgetManagerInstance5.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSimple2.class));
                    Intent intent5 = new Intent(mainActivity, (Class<?>) MusicSimple2.class);
                    intent5.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent5.putExtra("appWidgetIds", appWidgetIds5);
                    mainActivity.sendBroadcast(intent5);
                    LogUtils.logIntArray(appWidgetIds5, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimple2NewTest");

                    Handler handler6 = MusicSimple2R.mainHandler;
                    AppWidgetManager appWidgetManagerInstance6 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds6 = appWidgetManagerInstance6.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSimple2R.class));
                    Intent intent6 = new Intent(mainActivity, (Class<?>) MusicSimple2R.class);
                    intent6.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent6.putExtra("appWidgetIds", appWidgetIds6);
                    mainActivity.sendBroadcast(intent6);
                    LogUtils.logIntArray(appWidgetIds6, new StringBuilder("Force update triggered for widget IDs: "), "MusicSimple2RNewTest");

                    Handler handler7 = MusicBarR.mainHandler;
                    AppWidgetManager appWidgetManagerInstance7 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds7 = appWidgetManagerInstance7.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicBarR.class));
                    Intent intent7 = new Intent(mainActivity, (Class<?>) MusicBarR.class);
                    intent7.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent7.putExtra("appWidgetIds", appWidgetIds7);
                    mainActivity.sendBroadcast(intent7);
                    LogUtils.logIntArray(appWidgetIds7, new StringBuilder("Force update triggered for widget IDs: "), "MusicBarRFixed");

                    // Same pattern for MusicLargeR. Adding a new music widget provider
                    // needs another block like this, or it will not refresh after the grant.
                    Handler handler8 = MusicLargeR.mainHandler;
                    AppWidgetManager appWidgetManagerInstance8 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds8 = appWidgetManagerInstance8.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicLargeR.class));
                    Intent intent8 = new Intent(mainActivity, (Class<?>) MusicLargeR.class);
                    intent8.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent8.putExtra("appWidgetIds", appWidgetIds8);
                    mainActivity.sendBroadcast(intent8);
                    LogUtils.logIntArray(appWidgetIds8, new StringBuilder("Force update triggered for widget IDs: "), "MusicLargeRNewasdasdTest");

                    Handler handler9 = MusicLarge2R.mainHandler;
                    AppWidgetManager appWidgetManagerInstance9 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds9 = appWidgetManagerInstance9.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicLarge2R.class));
                    Intent intent9 = new Intent(mainActivity, (Class<?>) MusicLarge2R.class);
                    intent9.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent9.putExtra("appWidgetIds", appWidgetIds9);
                    mainActivity.sendBroadcast(intent9);
                    LogUtils.logIntArray(appWidgetIds9, new StringBuilder("Force update triggered for widget IDs: "), "MusicLarge2RNewasdasdTest");

                    Handler handler10 = MusicSmallR.mainHandler;
                    AppWidgetManager appWidgetManagerInstance10 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds10 = appWidgetManagerInstance10.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicSmallR.class));
                    Intent intent10 = new Intent(mainActivity, (Class<?>) MusicSmallR.class);
                    intent10.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent10.putExtra("appWidgetIds", appWidgetIds10);
                    mainActivity.sendBroadcast(intent10);
                    LogUtils.logIntArray(appWidgetIds10, new StringBuilder("Force update triggered for widget IDs: "), "MusicSmallRNewTest");

                    Handler handler11 = MusicBar2R.mainHandler;
                    AppWidgetManager appWidgetManagerInstance11 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds11 = appWidgetManagerInstance11.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicBar2R.class));
                    Intent intent11 = new Intent(mainActivity, (Class<?>) MusicBar2R.class);
                    intent11.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent11.putExtra("appWidgetIds", appWidgetIds11);
                    mainActivity.sendBroadcast(intent11);
                    LogUtils.logIntArray(appWidgetIds11, new StringBuilder("Force update triggered for widget IDs: "), "MusicBar2RFixed");

                    // The plain and R disk variants are separate provider classes, so each needs
                    // its own lookup and broadcast; refreshing one does not refresh the other.
                    Handler handler12 = MusicDisk.mainHandler;
                    AppWidgetManager appWidgetManagerInstance12 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds12 = appWidgetManagerInstance12.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicDisk.class));
                    Intent intent12 = new Intent(mainActivity, (Class<?>) MusicDisk.class);
                    intent12.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent12.putExtra("appWidgetIds", appWidgetIds12);
                    mainActivity.sendBroadcast(intent12);
                    LogUtils.logIntArray(appWidgetIds12, new StringBuilder("Force update triggered for widget IDs: "), "MusicDiskNewTest");

                    Handler handler13 = MusicDiskR.mainHandler;
                    AppWidgetManager appWidgetManagerInstance13 = AppWidgetManager.getInstance(mainActivity);
                    int[] appWidgetIds13 = appWidgetManagerInstance13.getAppWidgetIds(new ComponentName(mainActivity, (Class<?>) MusicDiskR.class));
                    Intent intent13 = new Intent(mainActivity, (Class<?>) MusicDiskR.class);
                    intent13.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    intent13.putExtra("appWidgetIds", appWidgetIds13);
                    mainActivity.sendBroadcast(intent13);
                    LogUtils.logIntArray(appWidgetIds13, new StringBuilder("Force update triggered for widget IDs: "), "MusicDiskNewTest");

                    // The success toast and finish come only after all broadcasts have been sent,
                    // so leaving the activity cannot cut the refresh short.
                    Toast.makeText(mainActivity, "Notification listener permission granted", Toast.LENGTH_SHORT).show();
                    mainActivity.finish();
                }
                break;
            default:
                int i5 = MainActivity.DEFAULT_VALUE;
                // The tutorial shows only when every condition holds: the activity is neither
                // finishing nor destroyed, has window focus and is at least RESUMED; tab 1 is
                // current and its tabState exists; no overlay is pending; and the preference says
                // the tutorial has not been shown yet. If any condition fails, this run does
                // nothing and the flag stays unchanged.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && mainActivity.hasWindowFocus() && mainActivity.currentTab == 1 && mainActivity.tabState != null && mainActivity.pendingUpdate == null && mainActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && !PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("edit_glass_tutorial_shown", false)) {
                    // The bounds are copied into a new Rect, so the highlight keeps its own
                    // rectangle even if the tab state later changes the original.
                    Rect rect = (Rect) mainActivity.tabState.bounds;
                    if (rect != null) {
                        rect = new Rect(rect);
                    }
                    // A null or empty rectangle leaves nothing to highlight, so nothing is shown
                    // and the shown flag stays false, which lets a later run of this task still
                    // show the tutorial.
                    if (rect != null && !rect.isEmpty()) {
                        String string2 = mainActivity.getString(R.string.edit_glass_tutorial_title);
                        String string3 = mainActivity.getString(R.string.edit_glass_tutorial_description);
                        TutorialHighlight tutorialHighlight = new TutorialHighlight(rect, string2, string3);
                        // The color fields receive color resource ids from R.color and
                        // android.R.color, not resolved ARGB values.
                        tutorialHighlight.highlightColor = R.color.ios_green;
                        tutorialHighlight.titleColor = android.R.color.white;
                        tutorialHighlight.titleSize = 22;
                        tutorialHighlight.descriptionColor = android.R.color.white;
                        tutorialHighlight.descriptionSize = 16;
                        tutorialHighlight.buttonTextColor = android.R.color.white;
                        tutorialHighlight.backgroundColor = android.R.color.black;
                        // Touching dismisses the overlay, while cancelable false stops it from
                        // being cancelled the other way.
                        tutorialHighlight.dismissOnTouch = true;
                        tutorialHighlight.cancelable = false;
                        tutorialHighlight.showCircle = true;
                        tutorialHighlight.radius = 36;
                        // Storing the returned overlay in pendingUpdate makes the pendingUpdate ==
                        // null check above fail while it is set, so a second run cannot stack
                        // another overlay. An ActivityStateAction with code 1 is passed as the
                        // overlay's action.
                        mainActivity.pendingUpdate = CaptureOverlay.show(mainActivity, tutorialHighlight, new ActivityStateAction(mainActivity, 1));
                        // The flag is written right after the overlay is shown, with apply()
                        // saving it asynchronously. The tutorial is therefore not offered again,
                        // even if the user never dismisses it.
                        PreferenceManager.getDefaultSharedPreferences(mainActivity).edit().putBoolean("edit_glass_tutorial_shown", true).apply();
                    }
                }
                return;
        }
    }
}
