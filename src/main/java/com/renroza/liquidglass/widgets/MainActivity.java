/*
 * Main screen of the app, and the gate in front of it. onCreate first sends the user to
 * IntroActivity or, once, to the guided glass wallpaper setup, and finishes early in those cases.
 * Otherwise it hosts a Compose shell. Tab changes flow through selectTab into the shell state kept
 * in tabState and into fragment swaps in fragment_container. Launched through
 * createPermissionIntent, the screen shows a permission dialog, and onRequestPermissionsResult
 * refreshes the matching widgets. The update listener is registered in onCreate and removed in
 * onDestroy, and an edit tutorial runnable is posted on mainHandler while tab 1 is showing.
 * fragmentManager and tabState are only set in onCreate, so showFragment and the tutorial
 * scheduling depend on onCreate having run past its early returns.
 */
package com.renroza.liquidglass.widgets;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.HelpFaqHandler;
import com.renroza.liquidglass.widgets.helper.SafeService;
import com.renroza.liquidglass.widgets.helper.ServiceStarter;
import com.renroza.liquidglass.widgets.helper.TutorialHandler;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.ScreenMonitorService;
import com.renroza.liquidglass.widgets.services.StepCounterServiceOval;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import unnamed.ImmutableStringList;
import unnamed.RefreshTask;
import unnamed.GlassShellContent;
import unnamed.UpdateState;
import unnamed.RuntimeBuilder;
import unnamed.ListenerHub;
import unnamed.WidgetPickerFragment;
import unnamed.WallpapersFragmentState;
import unnamed.AboutUsFragment;
import unnamed.ComposeRenderer;
import unnamed.UpdateManager;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.SettingsFragment;
import unnamed.ComposeColors;
import unnamed.MoreAppsFragment;
import unnamed.WidgetInfo3;
import unnamed.MainActivityResultCallback;
import unnamed.CaptureOverlay;
import unnamed.PermissionRequestContract;
import unnamed.ThrowingHelpers;
import unnamed.MainActivityTask;
import unnamed.MainActivityClickListener;
import unnamed.PermissionRequestClickListener;
import unnamed.PendingAction;
import unnamed.UpdateListener;
import unnamed.UpdateStateStore;
import unnamed.SuspendHelper;
import unnamed.UpdateComponent;

/**
 * Activity state here is kept in plain fields that are read across lifecycle callbacks. Every
 * field set in onCreate stays null when onCreate finishes early, and that is why several callbacks
 * null-check them.
 */
public class MainActivity extends BaseActivity {

    /**
     * -1 means no tab has been chosen yet, so the first selectTab(i, true) is never skipped by its
     * same-tab check. onSaveInstanceState writes this value as is, so a state saved before any
     * selection restores -1 (onCreate then starts as on a fresh launch).
     */
    public int currentTab = -1;
    /**
     * Null until onCreate builds the shell. selectTab casts its widget to WidgetInfo3 and calls
     * setTab only when this is non-null, and scheduleEditTutorial posts nothing while it is null.
     */
    public ImmutableStringList tabState;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set from the "request_permission" extra that createPermissionIntent sets to true. When true,
     * onCreate shows a permission dialog in place of the first-launch refresh, and
     * onRequestPermissionsResult finishes the activity after handling any of its three request
     * codes.
     */
    public boolean requestPermission = false;
    /**
     * Holds the one dialog built in onCreate for the requested permission type.
     * onRequestPermissionsResult and onDestroy dismiss it only if it is still showing, and it
     * stays null outside permission mode.
     */
    public Dialog permissionDialog;
    /**
     * Taken from the process-wide UpdateComponent in onCreate. It stays null when onCreate returns
     * early, so onResume and onDestroy check it before use.
     */
    public UpdateManager appUpdateManager;
    /**
     * While this is non-null, scheduleEditTutorial holds the tutorial back. cancelPending clears
     * it and dismisses it.
     */
    public CaptureOverlay pendingUpdate;

    // In-app update listener
    public UpdateListener updateListener;

    /**
     * Bound to the main looper, so the posts and removals in cancelPending and
     * scheduleEditTutorial all act on the same queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance so removeCallbacks can match it. scheduleEditTutorial always removes it
     * before posting, so at most one copy is queued at a time.
     */
    public final MainActivityTask editTutorialRunnable = new MainActivityTask(this, 4);
    /**
     * The three handlers are created in onCreate after setContentView. showTutorials,
     * showWelcomeOffer and showHelpFaq use them, so these methods only work after onCreate has
     * passed its early returns.
     */
    public TutorialHandler tutorialHandler;
    public WelcomeOfferHandler welcomeOfferHandler;
    public HelpFaqHandler helpFaqHandler;

    /**
     * The tab taken from saved state, or 1 when there is none. It is set in onCreate together with
     * isFreshLaunch.
     */
    public int savedTab = 1;
    /**
     * True only when onCreate had no saved bundle, or a bundle holding -1 for "current_tab".
     */
    public boolean isFreshLaunch = true;
    /**
     * Assigned in onCreate after the intro and wallpaper gates. showFragment dereferences it
     * without a null check, so it must not run before that assignment.
     */
    public FragmentManager fragmentManager;

    /**
     * The launcher is registered in the constructor so that registration happens before onCreate.
     * registerForActivityResult requires registration before the activity reaches STARTED.
     */
    public MainActivity() {
        registerForActivityResult(new PermissionRequestContract(5), new ThrowingHelpers(20));
    }

    /**
     * Builds the intent that opens this activity in permission mode. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it, and CLEAR_TASK removes any activities already in the task
     * first. onCreate reads "request_permission" and "permission_type" back from it.
     */
    public static Intent createPermissionIntent(Context context, String widgetClassName, String permissionType) {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("widget_class", widgetClassName)
                .putExtra("request_permission", true)
                .putExtra("permission_type", permissionType)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Stops any queued edit tutorial and dismisses pendingUpdate. The field is copied and nulled
     * before dismiss runs, so the field already reads null during dismissal, and a second call
     * finds nothing to do.
     */
    public final void cancelPending() {
        mainHandler.removeCallbacks(editTutorialRunnable);
        CaptureOverlay p = pendingUpdate;
        pendingUpdate = null;
        if (p != null) p.dismiss(false);
    }

    public final void showFragment(Fragment frag) {
        // Committing a transaction after the state is saved throws IllegalStateException. This
        // guard drops the switch silently in that case, and also while the activity is finishing
        // or destroyed.
        if (isFinishing() || isDestroyed() || fragmentManager.isDestroyed() || fragmentManager.isStateSaved()) return;
        FragmentManager fragManager = this.fragmentManager;
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        // Only enter and exit animations are set and pop animations are 0, because this
        // transaction is never added to the back stack. Each tab switch replaces the fragment, and
        // Back does not return to the previous tab.
        transaction.setCustomAnimations(R.anim.attractive_enter, R.anim.attractive_exit, 0, 0);
        transaction.replace(R.id.fragment_container, frag, null);
        transaction.commit();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1001 and 1002 each post a MainActivityTask (2 and 3) after 1000 ms. The
        // no-argument Handler uses the calling thread's looper, which is the main thread here. Any
        // other code, including 123 from startImmediateUpdate, is only passed to super.
        if (requestCode == 1001) {
            new Handler().postDelayed(new MainActivityTask(this, 2), 1000);
        } else if (requestCode == 1002) {
            new Handler().postDelayed(new MainActivityTask(this, 3), 1000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        // When the intro is not done or the accessibility service is not active, onCreate hands
        // off to IntroActivity and finishes. The launch intent goes to SuspendHelper only on a
        // first creation (null bundle), so a recreated activity does not handle the same intent
        // twice. The early return skips all setup below, so the fields assigned later stay null.
        if (!GlassMode.introDone(this) || !IntroActivity.isAccessibilityServiceActive(this)) {
            startActivity(new Intent(this, IntroActivity.class));
            if (savedInstanceState == null) {
                SuspendHelper.handleIntent(this, getIntent());
            }
            finish();
            return;
        }
        // Offer the guided glass wallpaper setup once while our live wallpaper isn't active
        if (GlassMode.isDynamic(this)) {
            boolean ours = false;
            try {
                // getWallpaperInfo returns null for a static image wallpaper, so ours is true only
                // for a live wallpaper from this package. Any exception here counts as not ours.
                WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
                ours = (wallpaperInfo != null && getPackageName().equals(wallpaperInfo.getPackageName()));
            } catch (Exception ignored) {
            }
            if (!ours && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("glass_setup_offered", false)) {
                // The flag is written before the setup activity starts, so the offer appears at
                // most once even if the user leaves it. With a null bundle, the intent is then
                // handed to SuspendHelper before finish, just as in the intro branch.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_setup_offered", true).apply();
                startActivity(new Intent(this, GlassWallpaperActivity.class).putExtra("guided_setup", true));
                if (savedInstanceState == null) {
                    SuspendHelper.handleIntent(this, getIntent());
                }
                finish();
                return;
            }
        }
        // Value 2 is AppCompatDelegate.MODE_NIGHT_YES, so the app always uses its dark theme,
        // whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(2);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("material_you", false)) {
            // Applied only when the "material_you" preference is on. The IfAvailable call does
            // nothing on devices without dynamic color support.
            DynamicColors.applyToActivityIfAvailable(this, new DynamicColorsOptions.Builder().build());
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        helpFaqHandler = new HelpFaqHandler(this);
        tutorialHandler = new TutorialHandler(this);
        welcomeOfferHandler = new WelcomeOfferHandler(this);

        requestPermission = getIntent().getBooleanExtra("request_permission", false);

        // Shared update component, created once per process
        UpdateComponent component;
        // The component is created lazily under the class lock, so concurrent creations share one
        // instance per process. The application context is preferred over this activity, which
        // falls back only when getApplicationContext returns null.
        synchronized (UpdateComponent.class) {
            if (UpdateComponent.component == null) {
                Context applicationContext = getApplicationContext();
                RuntimeBuilder builder = new RuntimeBuilder(applicationContext == null ? this : applicationContext, 3);
                UpdateComponent.component = new UpdateComponent(builder);
            }
            component = UpdateComponent.component;
        }
        UpdateManager manager = component.managerProvider.get();
        this.appUpdateManager = manager;

        UpdateListener listener = new UpdateListener(this);
        this.updateListener = listener;
        // The listener is added under both the manager lock and the hub lock, and
        // updateRegistration runs right after the add. onDestroy removes it again through
        // unregisterListener.
        synchronized (manager) {
            ListenerHub hub = manager.listenerHub;
            synchronized (hub) {
                hub.logger.log("registerListener");
                hub.listeners.add(listener);
                hub.updateRegistration();
            }
        }
        Task<PendingAction> updateTask = appUpdateManager.requestInfo();
        MainActivityResultCallback result1 = new MainActivityResultCallback(this, 0);
        // TaskExecutors.MAIN_THREAD delivers the success callback on the main thread, so
        // MainActivityResultCallback (0) can touch the UI.
        updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result1);
        SharedPreferences sharedPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        boolean isFirstLaunch = sharedPrefs.getBoolean("isFirstLaunch", true);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        // On current Android versions getRunningServices lists only the caller's own services.
        // That is enough here, since the loop only looks for ScreenMonitorService by class name
        // and stops at the first match.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (ScreenMonitorService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                Log.d("MainActivity", "ScreenMonitorService is already running");
                break;
            }
        }

        if (!isServiceRunning) {
            Log.d("MainActivity", "Starting ScreenMonitorService");
            ServiceStarter.startMonitorService(this);
            // isFirstLaunch is cleared only when the service had to be started. apply updates the
            // in-memory preferences at once, so the read further down in this same onCreate
            // already sees false. For example, on a first launch with the service stopped, the
            // flag becomes false and no RefreshTask is posted. With the service already running,
            // the flag stays true and the RefreshTask runs.
            if (isFirstLaunch) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("isFirstLaunch", false);
                editor.apply();
            }
        }
        fragmentManager = getSupportFragmentManager();

        ComposeView shellHost = findViewById(R.id.glass_shell);
        MainActivityResultCallback settingsAction = new MainActivityResultCallback(this, 1);
        MainActivityTask selectTab = new MainActivityTask(this, 0);
        MainActivityTask retapSettings = new MainActivityTask(this, 1);
        ComposeRenderer composeRenderer = ComposeRenderer.INSTANCE;

        // selectTab later reads the shell's tab state back through tabState.widget and updates it
        // with setTab. The shell content and the stored tabState are built from this one
        // WidgetInfo3, starting at tab 1.
        WidgetInfo3 widgetState = new WidgetInfo3(1);
        ImmutableStringList tabState = new ImmutableStringList(widgetState);

        GlassShellContent composableLambda = new GlassShellContent(
                widgetState,
                settingsAction,
                selectTab,
                tabState,
                retapSettings
        );

        ComposeColors composableLambdaCopy = new ComposeColors(-1802554172, true, composableLambda);
        shellHost.setContent(composableLambdaCopy);
        // Assigned only after setContent. Until then, selectTab skips the shell update and
        // scheduleEditTutorial posts nothing.
        this.tabState = tabState;
        // Defaults to tab 1 on a fresh start. A state saved before any tab was chosen (-1, as noted
        // on currentTab) holds no fragment to restore, so it starts like a fresh launch.
        int restoredTab = savedInstanceState == null ? -1 : savedInstanceState.getInt("current_tab", 1);
        savedTab = restoredTab == -1 ? 1 : restoredTab;
        isFreshLaunch = restoredTab == -1;

        if (requestPermission) {
            String permissionType = getIntent().getStringExtra("permission_type");
            // A null "permission_type" shows no dialog at all. Each type reuses
            // permission_request_layout and differs only in its icon, texts and listener variants.
            // The default case keeps the layout's own icon and texts.
            if (permissionType != null) {
                switch (permissionType) {
                    case "ACTIVITY_RECOGNITION":
                        permissionDialog = new Dialog(this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setContentView(R.layout.permission_request_layout);

                        if (permissionDialog.getWindow() != null) {
                            // Color 0 is fully transparent, so only the layout's own background is
                            // drawn.
                            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        }
                        ImageView iconView = permissionDialog.findViewById(R.id.iconBluetooth);
                        TextView titleText = permissionDialog.findViewById(R.id.titleText);
                        TextView subtitleText = permissionDialog.findViewById(R.id.subtitleText);
                        CircularProgressIndicator progressIndicator = permissionDialog.findViewById(R.id.progressIndicator);
                        MaterialButton cancelButton = permissionDialog.findViewById(R.id.buttonCancel);
                        MaterialButton allowButton = permissionDialog.findViewById(R.id.buttonPermission);
                        iconView.setImageResource(R.drawable.ic_fitness_center);
                        titleText.setText("Step Counter Permission");
                        subtitleText.setText("This widget needs permission to track your steps");
                        cancelButton.setOnClickListener(new MainActivityClickListener(this, 0));
                        // The allow button gets both buttons and the progress indicator, while the
                        // cancel button gets MainActivityClickListener variant 0.
                        allowButton.setOnClickListener(new PermissionRequestClickListener(this, cancelButton, allowButton, progressIndicator, 0));

                        // Back presses and outside taps do not close the dialog. Only the button
                        // listeners, onRequestPermissionsResult or onDestroy close it.
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();

                        if (permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(permissionDialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int margin = (int) getResources().getDimension(R.dimen.dialog_margin);
                            // The width is the screen width minus the margin on each side. For
                            // example, with 1080 px and a 24 px dialog_margin the window is 1032
                            // px wide. It is set on the window after show.
                            params.width = getResources().getDisplayMetrics().widthPixels - (margin * 2);
                            permissionDialog.getWindow().setAttributes(params);
                        }
                        break;
                    case "USAGE_STATS":
                        permissionDialog = new Dialog(this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setContentView(R.layout.permission_request_layout);

                        if (permissionDialog.getWindow() != null) {
                            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        }
                        ImageView iv3 = permissionDialog.findViewById(R.id.iconBluetooth);
                        MaterialTextView tv13 = permissionDialog.findViewById(R.id.titleText);
                        MaterialTextView tv23 = permissionDialog.findViewById(R.id.subtitleText);
                        CircularProgressIndicator progressIndicator2 = permissionDialog.findViewById(R.id.progressIndicator);
                        MaterialButton button = permissionDialog.findViewById(R.id.buttonCancel);
                        MaterialButton button2 = permissionDialog.findViewById(R.id.buttonPermission);
                        iv3.setImageResource(R.drawable.ic_screen);
                        tv13.setText("Usage Stats Permission");
                        tv23.setText("This widget needs access to usage stats to track screen time. Please enable it in the settings.");
                        // Usage stats access uses MainActivityClickListener variants 5 and 6 for
                        // cancel and allow, with no progress indicator passed in.
                        button.setOnClickListener(new MainActivityClickListener(this, 5));
                        button2.setOnClickListener(new MainActivityClickListener(this, 6));
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();

                        if (permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(permissionDialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int margin = (int) getResources().getDimension(R.dimen.dialog_margin);
                            params.width = getResources().getDisplayMetrics().widthPixels - (margin * 2);
                            permissionDialog.getWindow().setAttributes(params);
                        }
                        break;
                    case "NOTIFICATION_LISTENER":
                        permissionDialog = new Dialog(this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setContentView(R.layout.permission_request_layout);

                        if (permissionDialog.getWindow() != null) {
                            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        }
                        ImageView iconView5 = permissionDialog.findViewById(R.id.iconBluetooth);
                        TextView titleText5 = permissionDialog.findViewById(R.id.titleText);
                        TextView subtitleText5 = permissionDialog.findViewById(R.id.subtitleText);
                        CircularProgressIndicator progressIndicator5 = permissionDialog.findViewById(R.id.progressIndicator);
                        MaterialButton cancelButton5 = permissionDialog.findViewById(R.id.buttonCancel);
                        MaterialButton allowButton5 = permissionDialog.findViewById(R.id.buttonPermission);
                        iconView5.setImageResource(R.drawable.ic_music);
                        titleText5.setText("Music Control Permission");
                        subtitleText5.setText("This widget needs permission to control music playback. Please enable notification access in settings.");
                        // Notification access uses MainActivityClickListener variants 2 and 3.
                        cancelButton5.setOnClickListener(new MainActivityClickListener(this, 2));
                        allowButton5.setOnClickListener(new MainActivityClickListener(this, 3));
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();

                        if (permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(permissionDialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int margin = (int) getResources().getDimension(R.dimen.dialog_margin);
                            params.width = getResources().getDisplayMetrics().widthPixels - (margin * 2);
                            permissionDialog.getWindow().setAttributes(params);
                        }
                        break;
                    default:
                        permissionDialog = new Dialog(this);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setContentView(R.layout.permission_request_layout);

                        if (permissionDialog.getWindow() != null) {
                            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        }
                        ImageView iv = permissionDialog.findViewById(R.id.iconBluetooth);
                        MaterialTextView tv11 = permissionDialog.findViewById(R.id.titleText);
                        MaterialTextView tv2 = permissionDialog.findViewById(R.id.subtitleText);
                        CircularProgressIndicator progressIndicator1 = permissionDialog.findViewById(R.id.progressIndicator);
                        MaterialButton button11 = permissionDialog.findViewById(R.id.buttonCancel);
                        MaterialButton button21 = permissionDialog.findViewById(R.id.buttonPermission);
                        // The default case pairs cancel variant 1 with
                        // PermissionRequestClickListener variant 1, which also gets the buttons
                        // and the progress indicator.
                        button11.setOnClickListener(new MainActivityClickListener(this, 1));
                        button21.setOnClickListener(new PermissionRequestClickListener(this, button11, button21, progressIndicator1, 1));
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();

                        if (permissionDialog.getWindow() != null) {
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(permissionDialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            int margin = (int) getResources().getDimension(R.dimen.dialog_margin);
                            params.width = getResources().getDisplayMetrics().widthPixels - (margin * 2);
                            permissionDialog.getWindow().setAttributes(params);
                        }
                        break;
                }
            }
        } else {
            SharedPreferences sharedPrefs1 = getSharedPreferences("AppPrefs", MODE_PRIVATE);
            boolean isFirstLaunch1 = sharedPrefs1.getBoolean("isFirstLaunch", true);

            if (isFirstLaunch1) {
                // Runs RefreshTask(16) on the main looper after 1500 ms. This happens only outside
                // permission mode, and only while "isFirstLaunch" is still true after the service
                // check above.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new RefreshTask(16),
                        1500);
            }
        }
        // This handles the launch intent only on a first creation. Later intents delivered to this
        // same instance go through onNewIntent.
        if (savedInstanceState == null) {
            SuspendHelper.handleIntent(this, getIntent());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuspendHelper.handleIntent(this, intent);
    }

    @Override
    public final void onPause() {
        // Cancelling on pause keeps the tutorial and pendingUpdate from acting while the screen is
        // not in front. onResume and onWindowFocusChanged schedule it again.
        cancelPending();
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog is closed for every result, whatever the request code.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (requestCode == 2001) {
            // Only the first grant result is checked. An empty array, which a cancelled request
            // can produce, counts as a denial. In permission mode each branch ends with finish,
            // whether the request was granted or not.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WidgetUpdater.updateAllWidgets(this);
                Toast.makeText(this, "Bluetooth permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Bluetooth permission required for this widget", Toast.LENGTH_SHORT).show();
            }
            if (requestPermission) {
                finish();
            }
        } else if (requestCode == 2002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A single intent is reused, and setComponent replaces its target before each
                // send. That makes 12 explicit update broadcasts, one per step widget provider,
                // and explicit broadcasts reach manifest-declared receivers.
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                intent.setComponent(new ComponentName(this, StepCounterWidget.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterWidgetR.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterOval3R.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterWidgetMiniR.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterOval4R.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterBarR.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterWidget2R.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCalorieCounterWidgetR.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCalorieCounterWidgetLargeR.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCalorieCounterWidgetLarge.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCalorieCounterWidget.class));
                sendBroadcast(intent);

                intent.setComponent(new ComponentName(this, StepCounterWidget2.class));
                sendBroadcast(intent);


                // Once every step provider has been sent its update, the step counting service is
                // started through SafeService.startForeground.
                SafeService.startForeground(this, new Intent(this, StepCounterServiceOval.class));


                Toast.makeText(this, "Step counter permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Step counter permission required for this widget", Toast.LENGTH_SHORT).show();
            }
            if (requestPermission) {
                finish();
            }
        } else if (requestCode == 2003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // EventCalenderWidgetR.syncAllWidgets runs first, and then one explicit update
                // broadcast goes to that provider.
                EventCalenderWidgetR.syncAllWidgets(this);
                Intent updateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                updateIntent.setComponent(new ComponentName(this, EventCalenderWidgetR.class));
                sendBroadcast(updateIntent);
                Toast.makeText(this, "Calendar permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Calendar permission required for this widget", Toast.LENGTH_SHORT).show();
            }
            if (requestPermission) {
                finish();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming reschedules the tutorial that onPause cancelled.
        scheduleEditTutorial();
        Context applicationContext = getApplicationContext();
        MutableState<UpdateState> selectedUpdateState = UpdateStateStore.sharedState;
        // Clears the shared update state only when it holds a value. Update info is then requested
        // again with callback variant 2, and only if onCreate set the manager.
        if (selectedUpdateState.getValue() != null) {
            selectedUpdateState.setValue(null);
        }
        UpdateManager manager = appUpdateManager;
        if (manager != null) {
            Task<PendingAction> updateTask = manager.requestInfo();
            MainActivityResultCallback result2 = new MainActivityResultCallback(this, 2);
            updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result2);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 when no tab has been selected yet, and onCreate treats that as a fresh launch.
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs again whenever focus comes back, for example after a dialog closes. Losing focus
        // schedules nothing.
        if (hasFocus) scheduleEditTutorial();
    }

    /**
     * The public void name(View) signature is the form android:onClick requires. Unlike
     * showFragment, this transaction is added to the back stack, so Back pops it with the reverse
     * slide animations. There is no state-saved check here, so it must be called before
     * onSaveInstanceState, or commit throws.
     */
    public void openAboutUs(View view) {
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, new AboutUsFragment(), null);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    public void showTutorials(View view) {
        tutorialHandler.showTutorial();
    }

    public void showWelcomeOffer(View view) {
        welcomeOfferHandler.showWelcomeOffer();
    }
    public void showHelpFaq(View view) {
        helpFaqHandler.showHelpFaq();
    }

    @Override
    public final void onDestroy() {
        // The dialog is dismissed before super.onDestroy so no showing window outlives the
        // activity. The listener is removed only when onCreate got far enough to create both
        // objects.
        cancelPending();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
        if (appUpdateManager != null && updateListener != null) {
            appUpdateManager.unregisterListener(updateListener);
        }
    }

    /**
     * dismissed is set before the flow starts, so a PendingAction launches at most once. It stays
     * true even when startIntentSenderForResult throws, and the exception is only logged. The
     * result comes back under request code 123, which onActivityResult only passes to super.
     */
    public final void startImmediateUpdate(PendingAction info) {
        try {
            if (info != null) {
                PendingIntent pendingIntent = info.intent;
                if (pendingIntent != null && !info.dismissed) {
                    info.dismissed = true;
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 123, null, 0, 0, 0, null);
                }
            }
        } catch (Exception e) {
            Log.e("Update", "Failed to start immediate update", e);
        }
    }

    public final void scheduleEditTutorial() {
        // Always removes any queued copy first, so repeated calls from onResume, focus changes and
        // selectTab leave at most one pending post. A post happens only on tab 1 after the shell
        // exists, with no pendingUpdate and the "edit_glass_tutorial_shown" flag unset. It then
        // runs after 500 ms.
        this.mainHandler.removeCallbacks(this.editTutorialRunnable);
        if (this.currentTab == 1 && this.tabState != null && this.pendingUpdate == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean("edit_glass_tutorial_shown", false)) {
                this.mainHandler.postDelayed(this.editTutorialRunnable, 500L);
            }
        }
    }

    /**
     * With animate false, only the state and shell are updated and no fragment is swapped.
     * Repeating the current tab with animate true does nothing. Tab 0 shows the settings,
     * 2 the wallpapers and 3 more apps. Any other value, 1 and -1 included, shows the widget
     * picker.
     */
    public final void selectTab(int i, boolean animate) {
        // Trace from currentTab -1: selectTab(1, true) sets the tab and shows
        // WidgetPickerFragment, and a second selectTab(1, true) returns here. selectTab(2, false)
        // then sets tab 2 and cancels pending work, but leaves the fragment unchanged.
        if (i == this.currentTab && animate) {
            return;
        }
        this.currentTab = i;
        // The tutorial and pendingUpdate only matter on tab 1, so leaving that tab cancels both.
        if (i != 1) cancelPending();
        ImmutableStringList shellState = this.tabState;
        if (shellState != null) {
            WidgetInfo3 valueB = (WidgetInfo3) shellState.widget;
            valueB.setTab(i);
        }
        if (animate) {
            if (i != 0) {
                if (i != 2) {
                    if (i != 3) {
                        showFragment(new WidgetPickerFragment());
                    } else {
                        showFragment(new MoreAppsFragment());
                    }
                } else {
                    showFragment(new WallpapersFragmentState());
                }
            } else {
                showFragment(new SettingsFragment());
            }
        }
        // On tab 1 this may queue the tutorial. On any other tab it only removes a queued one.
        scheduleEditTutorial();
    }

    public final void openBlurConfig() {
        // Starting an activity is skipped while this one is finishing or destroyed. The fade
        // transition set right after startActivity applies to that launch.
        if (!isFinishing() && !isDestroyed()) {
            startActivity(new Intent(this, BlurConfigActivity.class));
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
