/*
 * Setup screen for the live dock. It shows whether the wallpaper engine is active and whether
 * GlassAccessibilityService is connected, and startDockControls opens the default home app with a
 * DockLiveOverlay on top. refreshUi recomputes every status view from those two checks and runs on
 * create and on each resume. waitingForAccess survives recreation through saved state; while it is
 * set, each onResume resets pollCount and posts pollRunnable after 300 ms. onPause and onDestroy
 * remove that runnable, so it does not run on a paused or destroyed screen.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.AccessibilityDisclosure;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.ui.LiquidGlassButton;

import unnamed.BaseActivity;
import unnamed.DispatchRunnable;
import unnamed.DisclosureAction;
import unnamed.DockClickListener;
import unnamed.DockControls;
import unnamed.DockLiveOverlay;
import unnamed.EdgeToEdgeHelper;
import unnamed.FirstWidgetCoach;
import unnamed.InsetsHelper;
import unnamed.InsetsListener;
import unnamed.MultiplexReceiver;
import unnamed.WidgetPlacementTracker;

public final class DockConfigActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks can cancel whatever onResume posted.
     */
    public final DispatchRunnable pollRunnable = new DispatchRunnable(5, this);
    public TextView hintText;
    public TextView statusText;
    public TextView titleText;
    public LiquidGlassButton previewButton;
    public LiquidGlassButton setupButton;
    public boolean waitingForAccess;
    public int pollCount;

    /**
     * With the engine inactive, the setup button shows, preview is disabled and the hint asks for
     * the wallpaper. With the engine active but no service instance, the hint asks for
     * accessibility access. With both present, the hint is hidden.
     */
    public final void refreshUi() {
        boolean ready = WidgetPlacementTracker.isEngineActive(this);
        titleText.setText(ready ? R.string.dock_wallpaper_ready_title : R.string.dock_wallpaper_required_title);
        statusText.setText(ready ? R.string.dock_wallpaper_active : R.string.dock_wallpaper_required);
        setupButton.setVisibility(ready ? View.GONE : View.VISIBLE);
        previewButton.setEnabled(ready);
        boolean hasAccess = GlassAccessibilityService.instance != null;
        hintText.setVisibility(!ready || !hasAccess ? View.VISIBLE : View.GONE);
        hintText.setText(ready ? R.string.dock_live_access_needed : R.string.dock_live_wallpaper_needed);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_dock_config);
        View root = findViewById(R.id.dockRoot);
        InsetsHelper.b(root, new InsetsListener(7));
        statusText = findViewById(R.id.dockWallpaperStatus);
        titleText = findViewById(R.id.dockWallpaperStatusTitle);
        hintText = findViewById(R.id.dockHomePreviewHint);
        previewButton = findViewById(R.id.dockHomePreviewButton);
        setupButton = findViewById(R.id.dockSetupWallpaperButton);
        findViewById(R.id.dockCloseButton).setOnClickListener(new DockClickListener(this, DEFAULT_INDEX));
        previewButton.setOnClickListener(new DockClickListener(this, 1));
        setupButton.setOnClickListener(new DockClickListener(this, 2));
        refreshUi();
        waitingForAccess = savedInstanceState != null && savedInstanceState.getBoolean("dock_waiting_for_access", false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Zeroes the tracker's last check time before refreshUi queries the engine state on return
        // to the screen.
        WidgetPlacementTracker.lastEngineCheckMs = 0L;
        refreshUi();
        if (waitingForAccess) {
            pollCount = 0;
            handler.postDelayed(pollRunnable, 300L);
        }
    }

    @Override
    public final void onPause() {
        handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("dock_waiting_for_access", waitingForAccess);
        super.onSaveInstanceState(outState);
    }

    public final void startDockControls() {
        // Each failed precondition returns early: no active engine refreshes the status views, and
        // no service shows the accessibility disclosure with its two actions.
        if (!WidgetPlacementTracker.isEngineActive(this)) {
            refreshUi();
            return;
        }
        GlassAccessibilityService svc = GlassAccessibilityService.instance;
        if (svc == null) {
            AccessibilityDisclosure.show(this, new DisclosureAction(this, DEFAULT_INDEX), new DisclosureAction(this, 1));
            return;
        }
        // Open the default home screen and start the live dock controls on top of it
        if (Looper.myLooper() == Looper.getMainLooper() && GlassAccessibilityService.instance == svc
                && !DockControls.isRunning(svc)) {
            try {
                WindowManager windowManager = svc.getSystemService(WindowManager.class);
                Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                ResolveInfo homeInfo = svc.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (windowManager != null && homeInfo != null) {
                    ActivityInfo activityInfo = homeInfo.activityInfo;
                    // A result from the framework's own "android" package is not treated as a home
                    // app, so it is skipped like a failed resolution.
                    if (activityInfo != null && !"android".equals(activityInfo.packageName)) {
                        // Closes any earlier dock and dismisses the coach mark before the new
                        // overlay becomes DockControls.activeEditor.
                        DockControls.closeDock("requested", false);
                        FirstWidgetCoach.dismissCoachMark();
                        DockLiveOverlay overlay = new DockLiveOverlay(svc, windowManager, homeInfo.activityInfo.packageName);
                        DockControls.activeEditor = overlay;
                        MultiplexReceiver receiver = overlay.updateTask;
                        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                        Context context = overlay.service;
                        // From Android 13 the screen-off receiver is registered as not exported,
                        // so only system broadcasts and broadcasts from this app reach it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(receiver, filter);
                        }
                        overlay.created = true;
                        ActivityInfo homeActivity = homeInfo.activityInfo;
                        homeIntent.setComponent(new ComponentName(homeActivity.packageName, homeActivity.name));
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // The home activity is launched through the service with
                        // FLAG_ACTIVITY_NEW_TASK, since the start comes from a non-activity
                        // context.
                        svc.startActivity(homeIntent);
                        Handler mainHandler = DockControls.mainHandler;
                        // Three delayed steps run on DockControls.mainHandler after 180 ms, 4 s
                        // and 900000 ms (15 minutes); the return that follows skips the failure
                        // toast.
                        mainHandler.postDelayed(overlay.collapseRunnable, 180L);
                        mainHandler.postDelayed(overlay.refreshRunnable, 4000L);
                        mainHandler.postDelayed(overlay.measureHelper, 900000L);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception during setup closes the dock again so no half-built overlay stays
                // active; the toast below then reports the failure.
                Log.w("DockLiveEditor", "Could not start home dock controls", e);
                DockControls.closeDock("requested", false);
            }
        }
        Toast.makeText(this, R.string.dock_live_start_failed, Toast.LENGTH_LONG).show();
    }
}
