/*
 * Runnable that carries an action code and two untyped objects and, in run(), switches on the code
 * to perform one small job with them. Jobs cover filtering app lists and posting the matches to a
 * main-thread Handler, showing the soft keyboard, loading and saving a cropped image, persisting
 * photo-widget settings after a Future completes and returning RESULT_OK, notifying work
 * listeners, finishing a broadcast's PendingResult once, and reverse-geocoding a Location. Some
 * jobs block (Future.get, MediaStore loads, Geocoder) while others touch views or show Toasts, so
 * the thread each action runs on matters; only the explicit posts switch threads.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.StartStopToken;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.helper.BackgroundPrefs;
import com.renroza.liquidglass.widgets.helper.ReminderRemoteViewsFactory;
import com.renroza.liquidglass.widgets.helper.ReminderRemoteViewsFactoryR;
import com.renroza.liquidglass.widgets.helper.TodoListRemoteViewsFactory2;
import com.renroza.liquidglass.widgets.services.ScreenStateReceiver;
import com.google.android.material.textfield.TextInputEditText;
import com.qmdeve.liquidglass.widget.LiquidGlassView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of many small jobs chosen by action, casting target and arg to the types that job
 * expects. A mismatched pair throws ClassCastException only when run() executes, not at
 * construction. Any action outside 0 to 28, or 10, 15, 20 or 23, falls through to the
 * reverse-geocoding default branch.
 */
public final class TaskRunner2 implements Runnable {

    /**
     * Selects the branch in run(); it is not checked at construction, so any int is accepted and
     * unmatched values reach the default branch.
     */
    public final int action;
    /**
     * Receiver of the job; its required type depends on action, for example an activity, a
     * ModeTextWatcher, an AtomicBoolean or a Runnable.
     */
    public final Object target;
    /**
     * Input of the job, such as a query String, a Uri, a Future, a lock object or a Location, cast
     * inside the chosen branch.
     */
    public final Object arg;

    public TaskRunner2(int action, Object target, Object arg) {
        this.action = action;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Filters allApps by a search query on the current thread and hands the matches to the
     * activity's mainHandler as ActionRunnable action 24, together with the raw query. Matching is
     * a substring test against labelLower, packageNameLower or classNameLower, so a query "tok"
     * keeps an entry if any one of the three contains it.
     */
    private final void filterTikTokApps() {

        TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity) target;
        String rawQuery = (String) arg;

        // A fresh list each call, so the posted result is a separate list from allApps even when
        // every entry is copied.
        ArrayList<AppEntry3> filtered = new ArrayList<>();


        // Null, empty and whitespace-only queries all take the else branch and keep every app, so
        // clearing the search restores the full list.
        if (rawQuery != null && !rawQuery.trim().isEmpty()) {

            // The query is lower-cased with the default locale and trimmed, e.g. "  TikTok "
            // becomes "tiktok"; the fields it is compared with are not lower-cased here.
            String query = rawQuery.toLowerCase().trim();
            ArrayList allApps = tikTokSelectActivity.allApps;
            int size = allApps.size();
            for (int index = 0; index < size; index++) {
                AppEntry3 app = (AppEntry3) allApps.get(index);
                if (app.labelLower.contains(query) ||
                        app.packageNameLower.contains(query) ||
                        app.classNameLower.contains(query)) {
                    filtered.add(app);
                }
            }
        } else {
            filtered.addAll(tikTokSelectActivity.allApps);
        }

        // The untrimmed rawQuery goes along with the matches, so the receiver sees exactly the
        // text passed in as arg.
        tikTokSelectActivity.mainHandler.post(new ActionRunnable(24,tikTokSelectActivity,filtered,rawQuery));

    }

    /**
     * Runs factory.loadItems() and then wakes one thread waiting on the lock object passed as arg,
     * whether loadItems returns or throws an Exception, which is logged first.
     */
    private final void loadDataAndNotify() {
        TodoRemoteFactory factory = (TodoRemoteFactory) target;
        Object lock = arg;
        try {
            factory.loadItems();
            // notify() needs the lock's monitor held, otherwise it throws
            // IllegalMonitorStateException; it wakes at most one waiter.
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            android.util.Log.e("TodoRemoteFactory", "Error loading data", e);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Passes target and arg unchanged to the factory's static runDataSetChangedLoad.
     */
    private final void initTodoFactory() {
        TodoListRemoteViewsFactory2.runDataSetChangedLoad((TodoListRemoteViewsFactory2) this.target, this.arg);
    }

    /**
     * Hands contentLayout to the activity's three LiquidGlassView fields: each gets it in its l
     * field and, when its k renderer is non-null, as that renderer's blur target. backGlass may be
     * null and is then skipped; downloadGlass and setGlass are used without a null check.
     */
    private final void updateLiquidGlassViews() {
        WallpaperDetailActivity activity = (WallpaperDetailActivity) target;
        ViewGroup contentLayout = (ViewGroup) arg;

        // Does nothing once the activity is finishing or destroyed, or while either button still
        // has zero width, as before its first layout pass.
        if (activity.isFinishing() || activity.isDestroyed() ||
                activity.downloadButton.getWidth() <= 0 || activity.setButton.getWidth() <= 0) {
            return;
        }

        // Point each glass view at the content layout it renders behind
        LiquidGlassView downloadGlass = activity.downloadGlass;
        downloadGlass.l = contentLayout;
        RoundedFrameLayout downloadRenderer = downloadGlass.k;
        if (downloadRenderer != null) {
            downloadRenderer.setBlurTarget(contentLayout);
        }
        LiquidGlassView setGlass = activity.setGlass;
        setGlass.l = contentLayout;
        RoundedFrameLayout setRenderer = setGlass.k;
        if (setRenderer != null) {
            setRenderer.setBlurTarget(contentLayout);
        }
        LiquidGlassView backGlass = activity.backGlass;
        if (backGlass != null) {
            backGlass.l = contentLayout;
            RoundedFrameLayout backRenderer = backGlass.k;
            if (backRenderer != null) {
                backRenderer.setBlurTarget(contentLayout);
            }
        }
    }

    /**
     * Posts a RecyclerRefreshTask with mode 1 on the RecyclerView's queue to run about 1000 ms
     * later; this method itself returns at once.
     */
    private final void scheduleRecyclerRefresh() {
        WallpapersFragmentState state = (WallpapersFragmentState) target;
        ((RecyclerView)arg).postDelayed(
                new RecyclerRefreshTask(state, 1), 1000);
    }

    /**
     * Shows a short Toast with the exception's message, which reads "null" when the message is
     * null, then runs WeatherAppTask mode 1 through runOnUiThread. Toast.makeText needs a thread
     * with a Looper, so the calling thread must have one.
     */
    private final void showAppLoadError() {
        WeatherAppSelectActivity activity = (WeatherAppSelectActivity) target;
        // arg is cast to Exception, so passing another Throwable fails here with
        // ClassCastException.
        Throwable t = (Exception) arg;

        Toast.makeText(activity, "Error loading apps: " + t.getMessage(), Toast.LENGTH_SHORT).show();
        activity.runOnUiThread(new WeatherAppTask(activity, 1));
    }

    /**
     * Same filtering as filterTikTokApps but over WeatherAppInfo entries: a blank or null query
     * keeps every app, otherwise the trimmed, lower-cased query is matched as a substring of the
     * label, package or class fields, and the matches plus the raw query are posted as
     * ActionRunnable action 26.
     */
    private final void filterWeatherApps() {
        WeatherAppSelectActivity weatherAppSelectActivity = (WeatherAppSelectActivity) target;
        String rawQuery = (String) arg;

        ArrayList<WeatherAppInfo> filtered = new ArrayList<>();

        if (rawQuery != null && !rawQuery.trim().isEmpty()) {

            String query = rawQuery.toLowerCase().trim();
            ArrayList allApps = weatherAppSelectActivity.allApps;
            int size = allApps.size();
            for (int index = 0; index < size; index++) {
                WeatherAppInfo app = (WeatherAppInfo) allApps.get(index);
                if (app.labelLower.contains(query) ||
                        app.packageNameLower.contains(query) ||
                        app.classNameLower.contains(query)) {
                    filtered.add(app);
                }
            }
        } else {
            filtered.addAll(weatherAppSelectActivity.allApps);
        }

        weatherAppSelectActivity.mainHandler.post(new ActionRunnable(26, weatherAppSelectActivity, filtered,rawQuery));

    }

    /**
     * Search hook for the weather app list: the ModeTextWatcher's target must be a
     * WeatherAppSelectActivity, and the current text is passed to its filterApps; a null text
     * throws NullPointerException on toString.
     */
    private final void applyWeatherSearch() {
        ModeTextWatcher watcher = (ModeTextWatcher) target;
        CharSequence text = (CharSequence) arg;

        WeatherAppSelectActivity activity = (WeatherAppSelectActivity) watcher.target;

        activity.filterApps(text.toString());
    }

    /**
     * Dispatches on action with arrow cases, so exactly one branch runs and none falls into the
     * next.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                ModeTextWatcher modeTextWatcher = (ModeTextWatcher) target;
                CharSequence charSequence = (CharSequence) arg;
                MusicAppSelectActivity activity = (MusicAppSelectActivity) modeTextWatcher.target;
                String query = charSequence.toString();

                // The query is not filtered here; it is queued on the activity's executor as
                // TaskRunner action 29 together with the activity.
                activity.executor.execute(new TaskRunner(29, activity,query));
            }
            case 1 -> {
                NoteEditActivity noteEditActivity = (NoteEditActivity) target;
                TextInputEditText editText = (TextInputEditText) arg;
                InputMethodManager imm = (InputMethodManager) noteEditActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, in which case no keyboard is requested;
                // SHOW_IMPLICIT marks the request as not made directly by the user.
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            case 2 -> {
                NoteEditActivity2 noteEditActivity2 = (NoteEditActivity2) target;
                TextInputEditText editText = (TextInputEditText) arg;


                InputMethodManager imm = (InputMethodManager) noteEditActivity2.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Same keyboard request as action 1, for NoteEditActivity2.
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            case 3 -> {
                PhotoActivityCircle photoActivityCircle = (PhotoActivityCircle) target;
                Uri imageUri = (Uri) arg;

                Handler handler = photoActivityCircle.mainHandler;

                // Decoding the Uri through MediaStore and saving the bitmap both do I/O on the
                // calling thread; any Exception from either is logged and FailureToastTask mode 1
                // is posted instead of a result.
                try {
                    // Load the cropped image into memory
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(photoActivityCircle.getContentResolver(), imageUri);

                    // The file name is "temp_" followed by the current epoch milliseconds, so
                    // crops in different milliseconds get distinct names; the returned path and
                    // the bitmap are then posted together as ActionRunnable code 20.
                    String imagePath = photoActivityCircle.saveBitmap(croppedBitmap, "temp_" + System.currentTimeMillis());

                    // Pass both the path and the bitmap to the handler
                    handler.post(new ActionRunnable(photoActivityCircle, imagePath, croppedBitmap,20));
                } catch (Exception e) {
                    Log.e("PhotoActivityCircle", "Error processing cropped image", e);
                    handler.post(new FailureToastTask(photoActivityCircle, 1));
                }
            }
            case 4 -> {
                PhotoActivityCircle photoActivityCircle = (PhotoActivityCircle) target;

                Handler handler = photoActivityCircle.mainHandler;

                Future<?> taskSource = (Future<?>) arg;

                // taskSource.get() blocks this thread until the image task finishes; an exception
                // from the task, an interrupt, or a null result (the unboxing cast throws
                // NullPointerException) all land in the catch below and post FailureToastTask mode
                // 0.
                try {
                    // Wait for the result
                    boolean success = (boolean) taskSource.get();

                    if (success) {
                        // Save the complete image list
                        photoActivityCircle.saveImageList(photoActivityCircle.widgetId, photoActivityCircle.imagePaths);

                        // Save other settings
                        int widgetId = photoActivityCircle.widgetId;
                        // Each setting goes to the "WidgetPrefsc" file under a prefix plus the
                        // widget id, e.g. id 42 gives "bwc_42", "change_on_unlock_42",
                        // "intervalc_42", "animationc_42" and "opacity_42"; each apply() writes
                        // asynchronously.
                        boolean blackAndWhite = photoActivityCircle.blackAndWhite;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("bwc_" + widgetId, blackAndWhite)
                                .apply();

                        boolean changeOnUnlock = photoActivityCircle.changeOnUnlock;
                        int unlockWidgetId = photoActivityCircle.widgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("change_on_unlock_" + unlockWidgetId, changeOnUnlock)
                                .apply();

                        int intervalMinutes = photoActivityCircle.intervalMinutes;
                        int intervalWidgetId = photoActivityCircle.widgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("intervalc_" + intervalWidgetId, intervalMinutes)
                                .apply();

                        int animationType = photoActivityCircle.animationType;
                        int animationWidgetId = photoActivityCircle.widgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("animationc_" + animationWidgetId, animationType)
                                .apply();

                        int opacity = photoActivityCircle.opacity;
                        int opacityWidgetId = photoActivityCircle.widgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("opacity_" + opacityWidgetId, opacity)
                                .apply();

                        // Save the selected shape index
                        int shapeWidgetId = photoActivityCircle.widgetId;
                        int selectedShape = photoActivityCircle.selectedShapeIndex;
                        // The shape index is stored under PhotoCustom's class name, tying it to
                        // that widget type.
                        BackgroundPrefs.saveSelectedShapeIndex(photoActivityCircle,
                                PhotoCustom.class.getName(), shapeWidgetId, selectedShape);

                        // Save name and settings
                        String name = photoActivityCircle.nameEditText.getText().toString().trim();
                        // The name is trimmed before it is saved with its position and text size.
                        PhotoActivityCircle.saveNameSettings(photoActivityCircle, photoActivityCircle.widgetId,
                                name, photoActivityCircle.namePosition, photoActivityCircle.textSize);

                        // Trigger widget update
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityCircle);

                        // Only installed PhotoCustom widgets are refreshed: one
                        // ACTION_APPWIDGET_UPDATE broadcast carries all their ids, and none is
                        // sent when there are no such widgets.
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                                new ComponentName(photoActivityCircle, PhotoCustom.class));
                        if (appWidgetIds.length > 0) {
                            Intent updateIntent = new Intent(photoActivityCircle, PhotoCustom.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            photoActivityCircle.sendBroadcast(updateIntent);
                        }

                        // Return success to widget configuration
                        Intent resultIntent = new Intent();
                        // RESULT_OK with EXTRA_APPWIDGET_ID is what the app-widget host expects
                        // back from a configuration activity before it keeps the widget; this is
                        // reached only on the success path.
                        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, photoActivityCircle.widgetId);
                        photoActivityCircle.setResult(photoActivityCircle.RESULT_OK, resultIntent);
                        photoActivityCircle.finish();
                    } else {
                        handler.post(new FailureToastTask(photoActivityCircle, 0));
                    }
                } catch (Exception e) {
                    Log.e("PhotoActivityCircle", "Error processing images", e);
                    handler.post(new FailureToastTask(photoActivityCircle, 0));
                }
            }
            case 5 -> {
                PhotoActivityCircle photoActivityCircle = (PhotoActivityCircle) target;
                NestedScrollView scrollView = (NestedScrollView) arg;

                // Scrolls vertically to the save button's bottom edge with x kept at 0;
                // getBottom() is read at call time and is 0 before layout, so running earlier
                // scrolls to the top.
                scrollView.smoothScrollTo(0, photoActivityCircle.saveButton.getBottom());

            }
            case 6 -> {
                PhotoActivityCircleDuplicate photoActivityCircle = (PhotoActivityCircleDuplicate) target;

                Handler handler = photoActivityCircle.mainHandler;

                Future<?> taskSource = (Future<?>) arg;


                try {
                    // Wait for the result
                    boolean success = (boolean) taskSource.get();

                    // Same save sequence as action 4 but keyed by appWidgetId: it writes the same
                    // "WidgetPrefsc" file and key prefixes, so both activities share settings for
                    // a given id, saves no shape index and refreshes PhotoCustomDuplicate widgets.
                    // Failure paths post DuplicateErrorTask mode 0.
                    if (success) {
                        // Save the complete image list
                        photoActivityCircle.saveImageList(photoActivityCircle.appWidgetId, photoActivityCircle.imagePaths);

                        // Save other settings
                        int appWidgetId = photoActivityCircle.appWidgetId;
                        boolean blackAndWhite = photoActivityCircle.blackAndWhite;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("bwc_" + appWidgetId, blackAndWhite)
                                .apply();

                        boolean changeOnUnlock = photoActivityCircle.changeOnUnlock;
                        int unlockWidgetId = photoActivityCircle.appWidgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("change_on_unlock_" + unlockWidgetId, changeOnUnlock)
                                .apply();

                        int intervalMinutes = photoActivityCircle.intervalMinutes;
                        int intervalWidgetId = photoActivityCircle.appWidgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("intervalc_" + intervalWidgetId, intervalMinutes)
                                .apply();

                        int animationType = photoActivityCircle.animationType;
                        int animationWidgetId = photoActivityCircle.appWidgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("animationc_" + animationWidgetId, animationType)
                                .apply();

                        int opacity = photoActivityCircle.opacity;
                        int opacityWidgetId = photoActivityCircle.appWidgetId;
                        photoActivityCircle.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("opacity_" + opacityWidgetId, opacity)
                                .apply();


                        // Save name and settings
                        String name = photoActivityCircle.nameEditText.getText().toString().trim();
                        // The trimmed name is saved through saveWidgetText rather than
                        // saveNameSettings.
                        PhotoActivityCircleDuplicate.saveWidgetText(photoActivityCircle, photoActivityCircle.appWidgetId,
                                name, photoActivityCircle.namePosition, photoActivityCircle.textSize);

                        // Trigger widget update
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityCircle);

                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                                new ComponentName(photoActivityCircle, PhotoCustomDuplicate.class));
                        if (appWidgetIds.length > 0) {
                            Intent updateIntent = new Intent(photoActivityCircle, PhotoCustomDuplicate.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            photoActivityCircle.sendBroadcast(updateIntent);
                        }

                        // Return success to widget configuration
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, photoActivityCircle.appWidgetId);
                        photoActivityCircle.setResult(photoActivityCircle.RESULT_OK, resultIntent);
                        photoActivityCircle.finish();
                    } else {
                        handler.post(new DuplicateErrorTask(photoActivityCircle, 0));
                    }
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleDuplicate", "Error processing images", e);
                    handler.post(new DuplicateErrorTask(photoActivityCircle, 0));
                }

            }
            case 7 -> {
                PhotoActivityCircleDuplicate photoActivityCircle = (PhotoActivityCircleDuplicate) target;
                Uri imageUri = (Uri) arg;

                Handler handler = photoActivityCircle.mainHandler;

                try {
                    // Load the cropped image into memory
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(photoActivityCircle.getContentResolver(), imageUri);

                    // Same crop handling as action 3, saving through saveBitmapToFile and posting
                    // ActionRunnable code 21; errors post DuplicateErrorTask mode 1.
                    String imagePath = photoActivityCircle.saveBitmapToFile(croppedBitmap, "temp_" + System.currentTimeMillis());

                    // Pass both the path and the bitmap to the handler
                    handler.post(new ActionRunnable(photoActivityCircle, imagePath, croppedBitmap,21));
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleDuplicate", "Error processing cropped image", e);
                    handler.post(new DuplicateErrorTask(photoActivityCircle, 1));
                }
            }
            case 8 -> {
                PhotoActivityCircleRounded photoActivityCircleRounded = (PhotoActivityCircleRounded) target;
                Uri imageUri = (Uri) arg;

                Handler handler = photoActivityCircleRounded.mainHandler;

                try {
                    // Load the cropped image into memory
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(photoActivityCircleRounded.getContentResolver(), imageUri);

                    // Same crop handling as action 3, posting ActionRunnable code 22; here the
                    // crop failure uses RoundedErrorTask mode 0, while the save failure in action
                    // 9 uses mode 1.
                    String imagePath = photoActivityCircleRounded.saveBitmapToFile(croppedBitmap, "temp_" + System.currentTimeMillis());

                    // Pass both the path and the bitmap to the handler
                    handler.post(new ActionRunnable(photoActivityCircleRounded, imagePath, croppedBitmap,22));
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleRounded", "Error processing cropped image", e);
                    handler.post(new RoundedErrorTask(photoActivityCircleRounded, 0));
                }
            }
            case 9 -> {
                PhotoActivityCircleRounded photoActivityCircleRounded = (PhotoActivityCircleRounded) target;

                Handler handler = photoActivityCircleRounded.mainHandler;

                Future<?> taskSource = (Future<?>) arg;

                try {
                    // Wait for the result
                    boolean success = (boolean) taskSource.get();

                    if (success) {
                        // Save the complete image list
                        photoActivityCircleRounded.saveImageList(photoActivityCircleRounded.widgetId, photoActivityCircleRounded.imagePaths);

                        // Save other settings
                        int widgetId = photoActivityCircleRounded.widgetId;
                        // Same save sequence as action 4, but grayscaleEnabled is stored under the
                        // "bwc_" key, no shape index is saved, PhotoCircleWidget instances are
                        // refreshed, and failures post RoundedErrorTask mode 1.
                        boolean grayscaleEnabled = photoActivityCircleRounded.grayscaleEnabled;
                        photoActivityCircleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("bwc_" + widgetId, grayscaleEnabled)
                                .apply();

                        boolean changeOnUnlock = photoActivityCircleRounded.changeOnUnlock;
                        int unlockWidgetId = photoActivityCircleRounded.widgetId;
                        photoActivityCircleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("change_on_unlock_" + unlockWidgetId, changeOnUnlock)
                                .apply();

                        int intervalMinutes = photoActivityCircleRounded.intervalMinutes;
                        int intervalWidgetId = photoActivityCircleRounded.widgetId;
                        photoActivityCircleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("intervalc_" + intervalWidgetId, intervalMinutes)
                                .apply();

                        int animationType = photoActivityCircleRounded.animationType;
                        int animationWidgetId = photoActivityCircleRounded.widgetId;
                        photoActivityCircleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("animationc_" + animationWidgetId, animationType)
                                .apply();

                        int opacity = photoActivityCircleRounded.opacity;
                        int opacityWidgetId = photoActivityCircleRounded.widgetId;
                        photoActivityCircleRounded.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("opacity_" + opacityWidgetId, opacity)
                                .apply();


                        // Save name and settings
                        String name = photoActivityCircleRounded.nameEditText.getText().toString().trim();
                        PhotoActivityCircleRounded.saveNameSettings(photoActivityCircleRounded, photoActivityCircleRounded.widgetId,
                                name, photoActivityCircleRounded.namePosition, photoActivityCircleRounded.textSize);

                        // Trigger widget update
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(photoActivityCircleRounded);

                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                                new ComponentName(photoActivityCircleRounded, PhotoCircleWidget.class));
                        if (appWidgetIds.length > 0) {
                            Intent updateIntent = new Intent(photoActivityCircleRounded, PhotoCircleWidget.class);
                            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                            photoActivityCircleRounded.sendBroadcast(updateIntent);
                        }

                        // Return success to widget configuration
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, photoActivityCircleRounded.widgetId);
                        photoActivityCircleRounded.setResult(photoActivityCircleRounded.RESULT_OK, resultIntent);
                        photoActivityCircleRounded.finish();
                    } else {
                        handler.post(new RoundedErrorTask(photoActivityCircleRounded, 1));
                    }
                } catch (Exception e) {
                    Log.e("PhotoActivityCircleRounded", "Error processing images", e);
                    handler.post(new RoundedErrorTask(photoActivityCircleRounded, 1));
                }
            }
            case 10 -> {
                WorkProcessor host = (WorkProcessor) target;
                androidx.work.impl.model.WorkGenerationalId key = (androidx.work.impl.model.WorkGenerationalId) arg;
                // Tells each registered ExecutionListener that the work with this generational id
                // executed with false; the list is read while holding host.lock, with its size
                // taken once before the loop.
                synchronized (host.lock) {
                    ArrayList listeners = host.listeners;
                    int size = listeners.size();
                    for (int index = 0; index < size; index++) {
                        ((androidx.work.impl.ExecutionListener) listeners.get(index)).onExecuted(key, false);
                    }
                }
            }
            // Actions 11 and 12 pass arg unchanged to the static runDataSetTask of the matching
            // reminder factory.
            case 11 -> ReminderRemoteViewsFactory.runDataSetTask(
                    (ReminderRemoteViewsFactory) target,
                    arg
            );
            case 12 -> ReminderRemoteViewsFactoryR.runDataSetTask(
                    (ReminderRemoteViewsFactoryR) target,
                    arg
            );
            // arg must be a Typeface, applied through the target ConstraintUtils.
            case 13 -> ((ConstraintUtils) target).applyTypeface(
                    (Typeface) arg
            );
            case 14 -> {
                AtomicBoolean finished = (AtomicBoolean) target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) arg;
                Handler handler = ScreenStateReceiver.mainHandler;

                // compareAndSet lets only the first run with a given AtomicBoolean finish the
                // PendingResult; later runs see true and skip it, since PendingResult.finish()
                // throws IllegalStateException on a second call.
                if (finished.compareAndSet(false, true)) {
                    pendingResult.finish();
                }
            }
            case 15 -> {
                androidx.fragment.app.f delegate = (androidx.fragment.app.f) target;
                androidx.fragment.app.a0 listener = (androidx.fragment.app.a0) arg;

                delegate.b.remove(listener);
                delegate.c_2.remove(listener);
            }
            case 16 -> {
                TelegramChatOvalActivityR telegramChatOvalActivityR = (TelegramChatOvalActivityR) target;
                ArrayList contactItemList = (ArrayList) arg;
                // Returns before touching any view when the activity is finishing, so a late
                // contact list is dropped.
                if (telegramChatOvalActivityR.isFinishing()) return;

                ContactAdapter contactAdapter = new ContactAdapter(telegramChatOvalActivityR, contactItemList);
                // The adapter is kept on the activity as well as set on the RecyclerView, and the
                // search listener is attached only after the adapter exists.
                telegramChatOvalActivityR.contactAdapter = contactAdapter;
                telegramChatOvalActivityR.recyclerView.setAdapter(contactAdapter);

                // Set up the search listener
                SearchView searchView = telegramChatOvalActivityR.findViewById(R.id.search_view);
                // The findViewById result is used without a null check, so the layout must contain
                // R.id.search_view.
                searchView.setOnQueryTextListener(new ContactSearchListener(4, telegramChatOvalActivityR));
            }
            case 17 -> {
                TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity) target;
                Exception e = (Exception) arg;


                // Same error report as showAppLoadError, for the TikTok picker: the Toast shows
                // the exception message, then TikTokSelectRunnable mode 1 runs through
                // runOnUiThread.
                Toast.makeText(tikTokSelectActivity, "Error loading apps: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                tikTokSelectActivity.runOnUiThread(new TikTokSelectRunnable(tikTokSelectActivity, 1));
            }
            case 18 -> filterTikTokApps();
            case 19 -> {
                ModeTextWatcher watcher = (ModeTextWatcher) this.target;
                CharSequence text = (CharSequence) this.arg;

                // The watcher's target must be a TikTokSelectActivity; the current text goes to
                // performSearch.
                TikTokSelectActivity activity = (TikTokSelectActivity) watcher.target;
                String s = text.toString();

                activity.performSearch(s);
            }
            case 20 -> {
                // The holder's helper is cast to CompositeHelper and the StartStopToken is queued
                // with enqueueLoad, passing the fixed value 3.
                ChannelHolder holder = (ChannelHolder) this.target;
                StartStopToken request = (StartStopToken) this.arg;

                ((CompositeHelper) holder.helper)
                        .enqueueLoad(request, 3);

            }
            case 21 -> loadDataAndNotify();
            case 22 -> initTodoFactory();
            case 23 -> runAndRelease();
            case 24 -> updateLiquidGlassViews();
            case 25 -> scheduleRecyclerRefresh();
            case 26 -> showAppLoadError();
            case 27 -> filterWeatherApps();
            case 28 -> applyWeatherSearch();
            default -> {
                // Reached for any action not matched above, that is below 0 or above 28.
                // Reverse-geocodes the Location with the default locale, asking for at most one
                // address; Geocoder.getFromLocation does blocking lookup work on this thread.
                WeatherConfigActivity weatherConfigActivity = (WeatherConfigActivity) target;
                Location location = (Location) arg;

                Geocoder geocoder = new Geocoder(weatherConfigActivity, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    // A null or empty result posts nothing, so the activity is left unchanged when
                    // no address is found.
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String locationName = address.getLocality();
                        // Falls back from locality to sub-admin area to admin area, e.g. an
                        // address with no locality but a sub-admin area uses the sub-admin area.
                        // All three may be null, and then null is passed on as the name.
                        if (locationName == null) {
                            locationName = address.getSubAdminArea();
                        }
                        if (locationName == null) {
                            locationName = address.getAdminArea();
                        }
                        String finalLocationName = locationName;

                        // runOnUiThread runs ActionRunnable code 27 with the name and Location at
                        // once if already on the main thread, otherwise posts it there.
                        weatherConfigActivity.runOnUiThread(new ActionRunnable(weatherConfigActivity, finalLocationName,location,27));
                    }
                } catch (IOException | RuntimeException e) {
                    // IOException, for example when the geocoding service is unavailable, and
                    // runtime failures such as a null Location are logged and dropped; no error
                    // reaches the UI.
                    Log.e("WeatherConfigActivity", "Error getting address from location", e);
                }
            }
        }
    }

    /**
     * Runs the target Runnable, then releases the TaskCompletion in a finally block, so release
     * happens even when run() throws; that exception still propagates to the caller afterwards.
     */
    private final void runAndRelease() {
        Runnable delegate = (Runnable) target;
        TaskCompletion task = (TaskCompletion) arg;
        try {
            delegate.run();
        } finally {
            task.release();
        }
    }
}
