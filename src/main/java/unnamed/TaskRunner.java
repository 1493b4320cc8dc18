/*
 * A single Runnable that carries an action code and two captured values, and runs a different
 * action for each code. Callers pick the action through the code given to the three-argument
 * constructor, while the view-and-rect constructor always selects action 3. Several actions pass
 * work to another thread by posting a new runnable. Action 15 downloads a file and then runs as
 * action 16 on the UI thread, and action 8 and the default post filtered lists to the main
 * handler. Codes without their own case, such as 6, 22 or 26, fall to the default, which casts the
 * first value to MusicAppSelectActivity.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.app.WallpaperManager;
import com.google.android.material.textfield.TextInputLayout;
import java.util.Date;
import java.text.DateFormat;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.MaterialYouScrollController;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class TaskRunner implements Runnable {
    /**
     * Selects the action in run; first and second are cast to the types that action expects, so a
     * mismatched pair fails with ClassCastException only when run.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /** The diagnostics of a profile write that nobody listens to (ProfileInstaller's default). */
    public static final androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback defaultMode =
            new androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback() {
                @Override
                public void onDiagnosticReceived(int code, Object data) {
                }

                @Override
                public void onResultReceived(int code, Object data) {
                }
            };

    /**
     * Writes the app's baseline profile where the runtime reads it (ProfileInstaller.writeProfile),
     * on the executor, reporting to diagnostics; forceWriteProfile is false on every caller, which
     * is what the public entry does.
     */
    public static void execute(android.content.Context context, java.util.concurrent.Executor executor,
            androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback diagnostics, boolean forceWriteProfile) {
        // Only the context, executor and diagnostics reach writeProfile; the forceWriteProfile
        // flag is not passed on.
        androidx.profileinstaller.ProfileInstaller.writeProfile(context, executor, diagnostics);
    }

    /**
     * The transition argument is not stored; only the view and rect are kept, for the
     * applyTransition call in action 3.
     */
    public TaskRunner(TransitionImplBase transition, View view, Rect rect) {
        this.kind = 3;
        this.first = view;
        this.second = rect;
    }

    public TaskRunner(int classId, Object first, Object second) {
        this.kind = classId;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each kind runs one action on the two captured values.
        switch (this.kind) {
            case 0:
                NamedThreadFactory namedThreadFactory = (NamedThreadFactory) this.first;
                Runnable runnable = (Runnable) this.second;
                // The factory's priority is applied, along with its strict-mode policy when one is
                // set, to the current thread before the wrapped task runs. A null policy leaves
                // the thread's existing policy in place.
                android.os.Process.setThreadPriority(namedThreadFactory.threadPriority);
                StrictMode.ThreadPolicy threadPolicy = namedThreadFactory.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 1:
                DateTextWatcher dateTextWatcher = (DateTextWatcher) this.first;
                final String pattern = (String) this.second;
                TextInputLayout textInputLayout = dateTextWatcher.textInputLayout;
                DateFormat dateFormat = dateTextWatcher.dateFormat;
                Context context = textInputLayout.getContext();
                String invalidFormat = context.getString(R.string.mtrl_picker_invalid_format);
                String useFormat = context.getString(R.string.mtrl_picker_invalid_format_use);
                Object[] useArgs = new Object[1];
                // The error has three lines: the invalid-format message, the expected pattern, and
                // today's date from the UTC calendar in the watcher's format. Spaces in both the
                // pattern and the example are replaced with char 160 before formatting.
                String unbrokenPattern = pattern.replace(' ', (char) 160);
                useArgs[0] = unbrokenPattern;
                String useText = String.format(useFormat, useArgs);
                String exampleFormat = context.getString(R.string.mtrl_picker_invalid_format_example);
                Object[] exampleArgs = new Object[1];
                String unbrokenToday = dateFormat.format(new Date(UtcCalendarProvider.getTodayCalendar().getTimeInMillis())).replace(' ', (char) 160);
                exampleArgs[0] = unbrokenToday;
                textInputLayout.setError(invalidFormat + "\n" + useText + "\n" + String.format(exampleFormat, exampleArgs));
                dateTextWatcher.endLayout.getError();
                dateTextWatcher.dateListener.a();
                return;
            case 2:
                DispatchHolder dispatchHolder = (DispatchHolder) this.first;
                SettableFuture resultFuture = (SettableFuture) this.second;
                // The removal locks on the set object itself, so any other code touching this set
                // must lock on the same object for the two to stay consistent.
                synchronized ((HashSet) dispatchHolder.delegate) {
                    ((HashSet) dispatchHolder.delegate).remove(resultFuture);
                }
                return;
            case 3:
                TransitionImplBase.applyTransition((View) this.first, (Rect) this.second);
                return;
            case 4:
                androidx.fragment.app.e transitionEffect = (TransitionEffect) this.first;
                androidx.fragment.app.a0 operation = (androidx.fragment.app.a0) this.second;
                // a() is called on the effect first; completion is logged only when verbose
                // FragmentManager logging is enabled.
                transitionEffect.a();
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    StringBuilder sb = new StringBuilder("Transition for operation ");
                    sb.append(operation);
                    sb.append(" has completed");
                    Log.v("FragmentManager", sb.toString());
                    return;
                }
                return;
            case 5:
                Callable callable = (Callable) this.first;
                AbstractFutureBase future = (DefaultFuture) ((ChipStateHolder) this.second).owner;
                try {
                    // The future completes with the callable's value, or with any Exception that
                    // call throws, so waiters are released either way; an Error is not caught.
                    future.set(callable.call());
                } catch (Exception e) {
                    future.setException(e);
                }
                return;
            case 7:
                FirstWidgetCoach.showCoachMark((CoachSession) this.first, (Rect) this.second);
                return;
            // A null or blank query keeps every app. Otherwise the query is lowercased and
            // trimmed, and each entry field is checked with a plain `contains`, the label
            // lowercased and the other fields as stored. Matches
            // are posted to the main handler as action 13, together with the untrimmed query.
            case 8:
                GallerySelectActivity galleryAppSelectActivity = (GallerySelectActivity) this.first;
                String galleryQuery = (String) this.second;
                List matches = new ArrayList();
                if (galleryQuery == null || galleryQuery.trim().isEmpty()) {
                    matches.addAll(galleryAppSelectActivity.allApps);
                } else {
                    String normalizedQuery = galleryQuery.toLowerCase().trim();
                    for (Object item : galleryAppSelectActivity.allApps) {
                        GalleryAppEntry appEntry = (GalleryAppEntry) item;
                        // Example: the query " Mail " becomes "mail" and matches the label
                        // "Gmail". The package "com.MAIL.app" does not match, because only the
                        // label is lowercased.
                        if (appEntry.label.toLowerCase().contains(normalizedQuery) || appEntry.packageName.contains(normalizedQuery) || appEntry.className.contains(normalizedQuery)) {
                            matches.add(appEntry);
                        }
                    }
                }
                galleryAppSelectActivity.mainHandler.post(new ActionRunnable(13, galleryAppSelectActivity, matches, galleryQuery));
                return;
            // Reports the load error in a short toast and hides the loading indicator on the UI
            // thread.
            case 9:
                GallerySelectActivity galleryAppSelectActivity2 = (GallerySelectActivity) this.first;
                Exception error = (Exception) this.second;
                // A null exception message shows up in the toast as the text null.
                Toast.makeText(galleryAppSelectActivity2, "Error loading gallery apps: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                galleryAppSelectActivity2.runOnUiThread(new GallerySelectTask(galleryAppSelectActivity2, 1));
                return;
            case 10:
                ModeTextWatcher modeTextWatcher = (ModeTextWatcher) this.first;
                GallerySelectActivity targetActivity = (GallerySelectActivity) modeTextWatcher.target;
                // The typed text is turned into a String and handed to the activity's
                // filterAppsAsync.
                String query = ((CharSequence) this.second).toString();
                targetActivity.filterAppsAsync(query);
                return;
            case 11:
                ScreenshotCallback screenshotCallback = (ScreenshotCallback) this.first;
                BitmapCallback bitmapCallback = (BitmapCallback) this.second;
                GlassAccessibilityService glassAccessibilityService = screenshotCallback.service;
                // Delegates to the service's captureScreenshot with the given callback and a false
                // flag.
                glassAccessibilityService.captureScreenshot(bitmapCallback, false);
                return;
            case 12:
                View view = (FrameLayout) this.first;
                ValueSupplier2 valueSupplier2 = (ValueSupplier2) this.second;
                // The supplier runs only while the view is attached to a window, so a runnable
                // that fires after detach does nothing.
                if (view.isAttachedToWindow()) {
                    valueSupplier2.invoke();
                    return;
                }
                return;
            // Wallpaper lookup runs in this order: non-empty cache file, `getDrawable`,
            // `peekDrawable`, the system wallpaper file, then the bundled drawable. Each
            // failure is swallowed so the next source is tried. If every source fails, nothing is
            // posted.
            case 13:
                GlassTutorialActivity guideActivity = (GlassTutorialActivity) this.first;
                ImageView bgImageView = (ImageView) this.second;
                Drawable wallpaperDrawable = null;
                try {
                    File cacheFile = new File(guideActivity.getFilesDir(), "glass_wallpaper_photo.jpg");
                    // A zero-length cache file is skipped without decoding, so the lookup falls
                    // through to the wallpaper manager.
                    if (cacheFile.exists() && cacheFile.length() > 0L) {
                        Bitmap cachedBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        if (cachedBitmap != null) {
                            wallpaperDrawable = new BitmapDrawable(guideActivity.getResources(), cachedBitmap);
                        }
                    }
                } catch (Throwable unused) {
                }
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(guideActivity);
                    if (wallpaperDrawable == null) {
                        try {
                            wallpaperDrawable = wallpaperManager.getDrawable();
                        } catch (Throwable unused2) {
                        }
                    }
                    if (wallpaperDrawable == null) {
                        try {
                            wallpaperDrawable = wallpaperManager.peekDrawable();
                        } catch (Throwable unused3) {
                        }
                    }
                    if (wallpaperDrawable == null) {
                        // The descriptor is closed on both paths: before the rethrow on a decode
                        // error, and after decoding on success. A close error during a failed
                        // decode is attached to the decode error as suppressed.
                        ParcelFileDescriptor wallpaperFile = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
                        if (wallpaperFile != null) {
                            try {
                                Bitmap systemBitmap = BitmapFactory.decodeFileDescriptor(wallpaperFile.getFileDescriptor());
                                if (systemBitmap != null) {
                                    wallpaperDrawable = new BitmapDrawable(guideActivity.getResources(), systemBitmap);
                                }
                            } catch (Throwable decodeError) {
                                try {
                                    wallpaperFile.close();
                                } catch (Throwable closeError) {
                                    decodeError.addSuppressed(closeError);
                                }
                                // The outer catch swallows this rethrow, leaving the drawable
                                // null, so the bundled drawable is tried next.
                                throw decodeError;
                            }
                        }
                        if (wallpaperFile != null) {
                            wallpaperFile.close();
                        }
                    }
                } catch (Throwable unused4) {
                }
                if (wallpaperDrawable == null) {
                    try {
                        wallpaperDrawable = guideActivity.getDrawable(R.drawable.wallpaper1);
                    } catch (Throwable unused5) {
                    }
                }
                if (wallpaperDrawable != null) {
                    // Only a BitmapDrawable exposes a bitmap to keep; other drawable types leave
                    // wallpaperBitmap unchanged.
                    if (wallpaperDrawable instanceof BitmapDrawable) {
                        guideActivity.wallpaperBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    }
                    // Action 16 receives the view and the drawable, and applying the image happens
                    // there, on the handler's thread.
                    guideActivity.handler.post(new ActionRunnable(16, guideActivity, bgImageView, wallpaperDrawable));
                    return;
                }
                return;
            case 14:
                GlassTutorialActivity guideActivity2 = (GlassTutorialActivity) this.first;
                CaptureOverlay captureOverlay = (CaptureOverlay) this.second;
                // The overlay is activated before the intro animation starts.
                captureOverlay.setActive(true);
                guideActivity2.startIntroAnimation();
                return;
            case 15:
                GlassWallpaperActivity glassWallpaperActivity = (GlassWallpaperActivity) this.first;
                String templateUrl = (String) this.second;
                File downloadedFile = null;
                // Downloads the template synchronously; the result is handled on the UI thread.
                try {
                    // get() blocks the running thread until the download finishes or fails. A
                    // failure is only logged and leaves the file null, which action 16 turns into
                    // a toast.
                    downloadedFile = com.bumptech.glide.Glide.with(glassWallpaperActivity.getApplicationContext()).asFile().load(templateUrl).submit().get();
                } catch (Exception e) {
                    Log.e("GlassWallpaperActivity", "template download failed", e);
                }
                glassWallpaperActivity.runOnUiThread(new TaskRunner(16, glassWallpaperActivity, downloadedFile));
                return;
            case 16:
                GlassWallpaperActivity glassWallpaperActivity2 = (GlassWallpaperActivity) this.first;
                File templateFile = (File) this.second;
                // Once the activity is finishing or destroyed, a late download result is dropped.
                // Otherwise a file is loaded as a file Uri, and a null file shows the failure
                // toast.
                if (glassWallpaperActivity2.isFinishing() || glassWallpaperActivity2.isDestroyed()) {
                    return;
                }
                if (templateFile != null) {
                    glassWallpaperActivity2.loadImage(Uri.fromFile(templateFile));
                    return;
                } else {
                    Toast.makeText(glassWallpaperActivity2, R.string.glass_wallpaper_photo_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 17:
                GlassWallpaperEngine glassWallpaperEngine = (GlassWallpaperEngine) this.first;
                Context engineContext = (Context) this.second;
                // Skipped once the engine is destroyed. Like the preference listener, it prefers
                // cached DockSettings over a fresh load, then marks a redraw and requests one
                // frame.
                if (!glassWallpaperEngine.destroyed) {
                    StabilityInfo stabilityInfo = DockSettings.cached;
                    if (stabilityInfo == null) {
                        stabilityInfo = DockSettings.loadSettings(engineContext);
                    }
                    glassWallpaperEngine.blurConfig = stabilityInfo;
                    glassWallpaperEngine.needsRedraw = true;
                    glassWallpaperEngine.requestFrame();
                    return;
                }
                return;
            // A missing token is sent as an empty string. The transaction is one-way, so
            // no reply parcel is read. The parcel is recycled even if `transact` throws.
            case 18:
                HealthDataSdkService healthDataSdkService = (HealthDataSdkService) this.first;
                RemoteBinderHolder remoteBinderHolder = (RemoteBinderHolder) this.second;
                try {
                    // The token is read from the key token in the private prefs file
                    // PermissionTokenManager.healthdata.
                    String token = healthDataSdkService.context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE).getString("token", null);
                    if (token == null) {
                        token = "";
                    }
                    // getClass() on the holder throws at once if it is null, before a parcel is
                    // obtained.
                    remoteBinderHolder.getClass();
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetPermissionTokenCallback");
                        data.writeString(token);
                        remoteBinderHolder.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                        return;
                    } finally {
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // Only RemoteException is handled here: it is logged and not retried, while
                    // other exceptions propagate out of run.
                    Log.e("vo1", "HealthDataSdkService#getPermissionToken failed: " + e.getMessage());
                    return;
                }
            // A token failure completes the sender with the exception instead of escaping the
            // runnable.
            case 19:
                FirebaseInstanceIdInternal tokenSource = (FirebaseInstanceIdInternal) this.first;
                Sender sender = (Sender) this.second;
                try {
                    sender.send(tokenSource.getToken());
                    return;
                } catch (Exception e) {
                    sender.setException(e);
                    return;
                }
            case 20:
                ((EventConsumer) this.first).accept((ConsumerEvent) this.second);
                return;
            case 21:
                IntroActivity introActivity = (IntroActivity) this.first;
                View pageView = (View) this.second;
                // dynamicMode is set before the page is bound, so bindModePage runs with the flag
                // already true.
                introActivity.dynamicMode = true;
                introActivity.bindModePage(pageView);
                return;
            case 23:
                LicenseState.redrawWidgetEntries((HashSet) this.first, (Context) this.second);
                return;
            case 24:
                PendingQueueOwner pendingQueueOwner = (PendingQueueOwner) this.first;
                PendingItem pendingItem = (PendingItem) this.second;
                pendingQueueOwner.getClass();
                // The item is prepared before it enters the concurrent queue, so anything taken
                // from the queue has already been prepared; getClass() above throws first if the
                // owner is null.
                pendingItem.prepare();
                ((ConcurrentLinkedDeque) pendingQueueOwner.queue).add(pendingItem);
                return;
            case 25:
                MassageSelectAvtivity massageSelectAvtivity = (MassageSelectAvtivity) this.first;
                ArrayList contacts = (ArrayList) this.second;
                // Skipped if the activity is finishing. Otherwise a new adapter is built from the
                // contacts, and the search view gets a query listener of type 27 bound to the
                // activity.
                if (!massageSelectAvtivity.isFinishing()) {
                    massageSelectAvtivity.contactAdapter = new ContactAdapter(massageSelectAvtivity, contacts);
                    massageSelectAvtivity.contactList.setAdapter(massageSelectAvtivity.contactAdapter);
                    ((SearchView) massageSelectAvtivity.findViewById(R.id.search_view)).setOnQueryTextListener(new MultiTypeHandler(27, massageSelectAvtivity));
                    return;
                }
                return;
            case 27:
                MaterialYouScrollController.invokeScrollHighlight((MaterialYouScrollController) this.first, (RecyclerView) this.second);
                return;
            // The JSON is loaded, then cached in the activity's private prefs. The cache
            // write is skipped when the fragment has no activity. The loading view is hidden.
            case 28:
                MoreAppsCallback moreAppsCallback = (MoreAppsCallback) this.first;
                String appsJson = (String) this.second;
                MoreAppsFragment moreAppsFragment = moreAppsCallback.fragment;
                moreAppsFragment.loadAppsFromJson(appsJson);
                if (moreAppsFragment.getActivity() != null) {
                    // apply() stores the JSON under cached_more_apps_data without waiting for the
                    // disk write.
                    SharedPreferences.Editor edit = moreAppsFragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                    edit.putString("cached_more_apps_data", appsJson);
                    edit.apply();
                }
                View loadingView = moreAppsFragment.loadingView;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                // Filters the same way as action 8, but checks only the label and package name,
                // and posts action 19. Example: the query "SPOT" becomes "spot" and matches the
                // label "Spotify" but not the package "com.SPOT.app".
                MusicAppSelectActivity musicAppSelectActivity = (MusicAppSelectActivity) this.first;
                String musicQuery = (String) this.second;
                List musicMatches = new ArrayList();
                if (musicQuery == null || musicQuery.trim().isEmpty()) {
                    musicMatches.addAll(musicAppSelectActivity.allApps);
                } else {
                    String normalizedMusicQuery = musicQuery.toLowerCase().trim();
                    for (Object item : musicAppSelectActivity.allApps) {
                        AppEntry9 musicEntry = (AppEntry9) item;
                        if (musicEntry.label.toLowerCase().contains(normalizedMusicQuery) || musicEntry.packageName.contains(normalizedMusicQuery)) {
                            musicMatches.add(musicEntry);
                        }
                    }
                }
                musicAppSelectActivity.mainHandler.post(new ActionRunnable(19, musicAppSelectActivity, musicMatches, musicQuery));
                return;
        }
    }
}
