/*
 * Shows the app's settings screen and keeps each row in step with stored preferences and with
 * system state: battery optimization, the accessibility service, the live wallpaper and Health
 * Connect permissions. onCreate opens the default SharedPreferences and helper handlers that
 * onCreateView relies on; onCreateView inflates the layout, seeds every switch and summary, and
 * wires clicks to listener objects selected by an integer code. onResume re-reads state that can
 * change while the screen is away, and onPause stops animations and pending posts. Blocking Health
 * Connect queries run on one background thread, and their results come back through mainHandler
 * behind checks that the view still exists. Glass mode changes flow through applyGlassMode, then
 * setGlassMode, then updateGlassModeSummary.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BillingManager;
import com.renroza.liquidglass.widgets.helper.DynamicBetaDialog;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.HelpFaqHandler;
import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;
import com.renroza.liquidglass.widgets.helper.TutorialHandler;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.ui.LiquidGlassButton;
import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.color.DynamicColorsOptions;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsFragment extends Fragment {
    /**
     * Fallback colours for the icon and background swatches, used when the preferences have no
     * widget_icon_color or widget_bg_color entry.
     */
    public static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    public static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    static {
        Color.parseColor("#000000");
    }

    /**
     * Default SharedPreferences, assigned in onCreate; onCreateView and the toggle lambdas read
     * and write it directly, so they depend on onCreate having run first.
     */
    public SharedPreferences prefs;
    public LiquidGlassSwitch twentyFourHourSwitch, materialYouSwitch, batteryOptSwitch, tempFahrenheitSwitch, weekStartSwitch, improveVisibilitySwitch;
    public LiquidGlassButton mailButton, telegramButton;
    public ShimmerFrameLayout shimmerWelcome, shimmerConnect, shimmerTwitter, shimmerEmail, shimmerTelegram;
    public TextView dateFormatText;
    public View iconColorView, bgColorView;

    public ArrayList<View> animatedViews;
    public BillingManager billingManager;

    public HelpFaqHandler helpFaqHandler;
    public TutorialHandler tutorialHandler;
    public WelcomeOfferHandler welcomeOfferHandler;
    public View rootView;
    public MaterialTextView selectedMusicAppText;
    public SettingsModePreviews settingsModePreviews;

    /**
     * Starts true. refreshBatteryOptimization and refreshAccessibilitySwitch set it to false only
     * for the length of their setChecked call, then set it back to true.
     */
    public boolean suppressListeners = true;
    public LiquidGlassCard twitterCard;
    public LiquidGlassSwitch accessibilitySwitch;

    /**
     * A single thread, so Health Connect queries from refreshHealthConnectStatus and
     * refreshStepSource run one at a time, in the order they were submitted, and never on the UI
     * thread.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries background results and the delayed SettingsTask back to the UI thread. onPause and
     * onDestroyView clear it, which drops any update still queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Activity result launchers must be registered before the fragment reaches STARTED, so they
     * are created as field initializers rather than inside a click handler.
     */
    public final ActivityResultLauncher wallpaperPickerLauncher = registerForActivityResult(
            new PermissionRequestContract(3), new SettingsToggleListener(this, 4));

    public final ActivityResultLauncher healthPermissionLauncher = registerForActivityResult(
            new PermissionRequestContract(4), new SettingsToggleListener(this, 5));

    /**
     * Written only on the main thread, by refreshStepSource. It is true when Health Connect exists
     * and at least one read permission is granted, and false when Health Connect is absent.
     */
    public boolean healthSourceReady = false;
    /**
     * Kept apart from mainHandler, so onPause does not cancel the battery rereads posted here;
     * onResume clears them itself before posting new ones.
     */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());

    public final ActivityResultLauncher stepPermissionLauncher = registerForActivityResult(
            new PermissionRequestContract(4), new SettingsToggleListener(this, 9));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext is valid from onCreate onward. All three handlers get the same context
        // the preferences use.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        helpFaqHandler = new HelpFaqHandler(requireContext());
        tutorialHandler = new TutorialHandler(requireContext());
        welcomeOfferHandler = new WelcomeOfferHandler(requireContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.renroza.liquidglass.widgets.R.layout.fragment_setting, container, false);

        // Material You colours are applied to the activity before any views are bound, so the rest
        // of this screen is drawn with them.
        if (prefs.getBoolean("material_you", false)) {
            // Apply Material You colours to the hosting activity
            DynamicColors.applyToActivityIfAvailable(requireActivity(), new DynamicColorsOptions.Builder().build());
        }

        animatedViews = new ArrayList<>();
        shimmerWelcome = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_welcome_offer);
        shimmerConnect = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_connect_title);
        shimmerTwitter = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_twitter_card);
        shimmerEmail = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_email_button);
        shimmerTelegram = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_telegram_button);
        twitterCard = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.twitter_card);
        mailButton = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.mail);
        telegramButton = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.telegram);

        // Touch listeners are set only when the view exists. Each control gets a
        // TouchFeedbackListener variant by its integer code: the card uses 3, and the mail and
        // Telegram buttons use 5.
        if (twitterCard != null) {
            twitterCard.setOnTouchListener(new TouchFeedbackListener(3));
        }

        if (mailButton != null) {
            mailButton.setOnTouchListener(new TouchFeedbackListener(5));
        }

        if (telegramButton != null) {
            telegramButton.setOnTouchListener(new TouchFeedbackListener(5));
        }

        // The results of findViewById are added without checks, so an id missing from the layout
        // leaves a null entry in the list.
        animatedViews.clear();
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shimmer_welcome_offer));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.bat_opt));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.accessibility_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.mty));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.glass_wallpaper_option_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.widget_size_control_option_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.direct_tap_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.tap_action_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.health_connect_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.step_source_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.weather_settings_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.music_settings_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.preferences_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.rate_share_donate));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.support_card));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.linksCard));
        animatedViews.add(rootView.findViewById(com.renroza.liquidglass.widgets.R.id.social_card));

        // The rate, share and donate buttons are dereferenced without a null check, so the layout
        // must contain all three ids.
        LiquidGlassButton rateBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.rateButton);
        applyTouchFeedback(rateBtn);
        rateBtn.setOnClickListener(new WidgetSettingsClickListener(this, 2));

        LiquidGlassButton shareBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.shareButton);
        applyTouchFeedback(shareBtn);
        shareBtn.setOnClickListener(new WidgetSettingsClickListener(this, 7));

        LiquidGlassButton donateBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.donateButton);
        applyTouchFeedback(donateBtn);
        donateBtn.setOnClickListener(new WidgetSettingsClickListener(this, 8));

        // When the X card is missing, the fallback card passes twitterCard, which is null in this
        // branch. The click therefore skips the fade in handleSocialClick and opens the profile
        // right away.
        if (twitterCard != null)
            twitterCard.setOnClickListener(v -> handleSocialClick(twitterCard));
        else {
            View fallbackXCard = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.x_card);
            if (fallbackXCard != null)
                fallbackXCard.setOnClickListener(v -> handleSocialClick(twitterCard));
        }

        if (mailButton != null)
            mailButton.setOnClickListener(new WidgetSettingsClickListener(this, 11));

        if (telegramButton != null)
            telegramButton.setOnClickListener(v -> openTelegram());

        // The privacy, suggestions and idea buttons, like rate, share and donate, must be present
        // in the layout, since setOnClickListener is called on them without checks.
        MaterialButton privacyBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.privacyPolicyButton);
        applyTouchFeedback(privacyBtn);
        privacyBtn.setOnClickListener(new WidgetSettingsClickListener(this, 13));

        MaterialButton suggestionsBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.suggestionsButton);
        applyTouchFeedback(suggestionsBtn);
        suggestionsBtn.setOnClickListener(new WidgetSettingsClickListener(this, 14));

        MaterialButton ideaBtn = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.idea_button);
        applyTouchFeedback(ideaBtn);
        ideaBtn.setOnClickListener(new WidgetSettingsClickListener(this, 15));

        View helpFaqOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.help_faq_option);
        if (helpFaqOption != null) {
            applyTouchFeedback(helpFaqOption);
            helpFaqOption.setOnClickListener(new WidgetSettingsClickListener(this, 3));
        }

        View tutorialsOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.tutorials_option);
        if (tutorialsOption != null) {
            applyTouchFeedback(tutorialsOption);
            tutorialsOption.setOnClickListener(new WidgetSettingsClickListener(this, 4));
        }

        View welcomeOfferCard = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.welcome_offer_card);
        if (welcomeOfferCard != null) {
            applyTouchFeedback(welcomeOfferCard);
            welcomeOfferCard.setOnClickListener(new WidgetSettingsClickListener(this, 5));
        }

        MaterialButton aboutUsButton = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.aboutUsButton);
        if (aboutUsButton != null) {
            applyTouchFeedback(aboutUsButton);
            aboutUsButton.setOnClickListener(new WidgetSettingsClickListener(this, 6));
        }

        // The switch state is set from the system before the listener is attached, so the initial
        // state is not reported as a user toggle.
        accessibilitySwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.accessibilitySwitch);

        if (accessibilitySwitch != null) {
            refreshAccessibilitySwitch();

            accessibilitySwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));
        }


        materialYouSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.materialYouSwitch);
        batteryOptSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.optSwitch);
        // The switch mirrors the same material_you flag that was read above to theme the activity.
        // Changes are handled by toggle code 6.
        if (materialYouSwitch != null) {
            materialYouSwitch.setEnabled(true);
            boolean state = prefs.getBoolean("material_you", false);
            materialYouSwitch.setChecked(state);
            materialYouSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 6));
        }

        // The switch shows whether the system already exempts this package from battery
        // optimization, not a stored preference.
        if (batteryOptSwitch != null) {
            refreshBatteryOptimization();

            batteryOptSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 7));

        }

        twentyFourHourSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.twentyFourHourSwitch);
        tempFahrenheitSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.tempFahrenheitSwitch);
        weekStartSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.weekStartMondaySwitch);

        // These three switches are plain preference mirrors. Each is seeded from its key,
        // defaulting to false, and writes back with apply(), so the write is asynchronous and does
        // not block the UI thread.
        if (twentyFourHourSwitch != null) {
            twentyFourHourSwitch.setChecked(prefs.getBoolean("enable_24_hour_clock", false));
            twentyFourHourSwitch.setOnCheckedChangeListener(isChecked -> {
                prefs.edit().putBoolean("enable_24_hour_clock", isChecked).apply();
            });
        }

        if (tempFahrenheitSwitch != null) {
            tempFahrenheitSwitch.setChecked(prefs.getBoolean("show_temp_fahrenheit", false));
            tempFahrenheitSwitch.setOnCheckedChangeListener(isChecked -> {
                prefs.edit().putBoolean("show_temp_fahrenheit", isChecked).apply();
            });
        }

        if (weekStartSwitch != null) {
            weekStartSwitch.setChecked(prefs.getBoolean("calendar_week_start_monday", false));
            weekStartSwitch.setOnCheckedChangeListener(isChecked -> {
                prefs.edit().putBoolean("calendar_week_start_monday", isChecked).apply();
            });
        }

        dateFormatText = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.date_format_selected_text);
        View dateRow = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.date_format_option);

        if (dateFormatText != null) {
            // Until the user picks a format, the stored value is absent and the default pattern
            // text "dd MMMM yyyy" is shown as-is.
            String fmt = prefs.getString("widget_date_format", "dd MMMM yyyy");
            dateFormatText.setText(fmt);
        }

        if (dateRow != null) {
            dateRow.setOnClickListener(new WidgetSettingsClickListener(this, 1));
        }

        iconColorView = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.widget_icon_color_view);
        bgColorView = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.widget_bg_color_view);
        improveVisibilitySwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.improveVisibilitySwitch);

        int iconColor = prefs.getInt("widget_icon_color", DEFAULT_ICON_COLOR);
        int bgColor = prefs.getInt("widget_bg_color", DEFAULT_BG_COLOR);
        prefs.getBoolean("black_white_mode", false);
        boolean visibilityMode = prefs.getBoolean("improve_visibility", false);

        // Each swatch shows its stored colour, or the DEFAULT_ constant when no colour is stored.
        if (iconColorView != null)
            iconColorView.setBackgroundColor(iconColor);

        if (bgColorView != null)
            bgColorView.setBackgroundColor(bgColor);

        if (improveVisibilitySwitch != null) {
            improveVisibilitySwitch.setChecked(visibilityMode);
            improveVisibilitySwitch.setOnCheckedChangeListener(isChecked ->
                    prefs.edit().putBoolean("improve_visibility", isChecked).apply()
            );
        }

        View tapActionOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.tap_action_option);
        if (tapActionOption != null) {
            applyTouchFeedback(tapActionOption);
            tapActionOption.setOnClickListener(new WidgetSettingsClickListener(this, 29));
        }

        // Called without a rootView or view check. refreshDirectTapSwitch dereferences both, so
        // the layout must contain directTapActionSwitch.
        refreshDirectTapSwitch();

        View healthConnectOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.health_connect_option);
        if (healthConnectOption != null) {
            applyTouchFeedback(healthConnectOption);
            healthConnectOption.setOnClickListener(new WidgetSettingsClickListener(this, 18));
            // The status and step rows are filled only when their option rows exist. Both refresh
            // methods can finish later, on the background thread.
            refreshHealthConnectStatus();
        }

        View stepSourceOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.step_source_option);
        if (stepSourceOption != null) {
            applyTouchFeedback(stepSourceOption);
            stepSourceOption.setOnClickListener(new WidgetSettingsClickListener(this, 0));
            refreshStepSource();
        }

        View weatherSettingsOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.weather_settings_option);
        if (weatherSettingsOption != null) {
            applyTouchFeedback(weatherSettingsOption);
            weatherSettingsOption.setOnClickListener(new WidgetSettingsClickListener(this, 23));
        }

        View widgetSizeControlOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.widget_size_control_option);
        if (widgetSizeControlOption != null) {
            applyTouchFeedback(widgetSizeControlOption);
            widgetSizeControlOption.setOnClickListener(new WidgetSettingsClickListener(this, 22));
        }

        // The static row calls setGlassMode directly, while the dynamic row goes through
        // applyGlassMode, which may ask for confirmation first. Neither row is wired unless both
        // exist.
        if (rootView != null) {
            final View modeStatic = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_mode_static);
            final View modeDynamic = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_mode_dynamic);
            if (modeStatic != null && modeDynamic != null) {
                modeStatic.setOnClickListener(v -> setGlassMode(false));
                modeDynamic.setOnClickListener(v -> applyGlassMode(true));
                View dynamicPhotoRow = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.dynamic_photo_row);
                if (dynamicPhotoRow != null) {
                    applyTouchFeedback(dynamicPhotoRow);
                    dynamicPhotoRow.setOnClickListener(new WidgetSettingsClickListener(this, 21));
                }
            }
        }
        // Sets the subtitle, tick marks and photo row visibility from the stored glass mode,
        // whether or not the mode rows were found.
        updateGlassModeSummary();

        View liquidDockOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.liquid_dock_option);
        if (liquidDockOption != null) {
            applyTouchFeedback(liquidDockOption);
            liquidDockOption.setOnClickListener(new WidgetSettingsClickListener(this, 24));
        }
        updateDockSummary();

        // The previews object is kept so onPause, onResume and onDestroyView can forward lifecycle
        // calls to it.
        settingsModePreviews = SettingsModePreviews.bind(rootView);

        View musicSettingsOption = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.music_settings_option);
        selectedMusicAppText = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.selectedMusicAppText);
        // The music choice lives in its own private preferences file, not in the default prefs.
        // "System Default" is shown when no app has been chosen.
        SharedPreferences musicPrefs = requireContext().getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        String currentMusicApp = musicPrefs.getString("global_music_app_name", "System Default");

        if (selectedMusicAppText != null) {
            selectedMusicAppText.setText(currentMusicApp);
        }

        if (musicSettingsOption != null) {
            applyTouchFeedback(musicSettingsOption);
            musicSettingsOption.setOnClickListener(new WidgetSettingsClickListener(this, 16));
        }

        // The whole screen fades in from transparent over 160 ms.
        rootView.setAlpha(0f);
        rootView.animate().alpha(1f).setDuration(160L).start();

        // Runs one second after the view is built, unless onPause or onDestroyView clears
        // mainHandler first.
        mainHandler.postDelayed(new SettingsTask(this, 7), 1000L);

        View verifyLayoutView = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.verifyPurchaseLayout);
        if (verifyLayoutView != null) {
            verifyLayoutView.setOnClickListener(new WidgetSettingsClickListener(this, 17));
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow also interrupts a Health Connect query that is still running, so its result
        // is never posted.
        backgroundExecutor.shutdownNow();

        // The billing connection is released only when a BillingManager was assigned.
        if (billingManager != null) billingManager.destroy();
    }

    @Override
    public final void onDestroyView() {
        // Nulling the previews field makes later onPause and onResume calls skip them.
        if (settingsModePreviews != null) {
            settingsModePreviews.destroy();
            settingsModePreviews = null;
        }
        // Dropping queued posts and then nulling rootView makes the refresh methods and the posted
        // lambdas, all of which check rootView, stop touching views that are gone.
        mainHandler.removeCallbacksAndMessages(null);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (settingsModePreviews != null) {
            settingsModePreviews.onPause();
        }
        // Shimmer animations run only while the screen is visible. onResume restarts them.
        if (shimmerWelcome != null) shimmerWelcome.stopShimmer();
        if (shimmerConnect != null) shimmerConnect.stopShimmer();
        if (shimmerTwitter != null) shimmerTwitter.stopShimmer();
        if (shimmerEmail != null) shimmerEmail.stopShimmer();
        if (shimmerTelegram != null) shimmerTelegram.stopShimmer();

        mainHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (settingsModePreviews != null) {
            settingsModePreviews.onResume();
        }

        // State that can change on other screens is read again on every resume: the glass mode and
        // dock (after the wallpaper picker), the tap option, the step source and Health Connect.
        updateGlassModeSummary();
        updateDockSummary();

        // refreshDirectTapSwitch dereferences rootView, so these refreshes are skipped when there
        // is no view.
        if (rootView != null) {
            refreshDirectTapSwitch();
            refreshStepSource();
            refreshHealthConnectStatus();
        }

        if (shimmerWelcome != null) shimmerWelcome.startShimmer();
        if (shimmerConnect != null) shimmerConnect.startShimmer();
        if (shimmerTwitter != null) shimmerTwitter.startShimmer();
        if (shimmerEmail != null) shimmerEmail.startShimmer();
        if (shimmerTelegram != null) shimmerTelegram.startShimmer();

        refreshAccessibilitySwitch();

        // Clearing first stops repeated resumes from piling up rereads. The battery state is then
        // read twice, at 400 ms and again at 1200 ms after resuming.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(() -> refreshBatteryOptimization(), 400L);
        refreshHandler.postDelayed(() -> refreshBatteryOptimization(), 1200L);
        // Re-read so that a music app chosen on another screen shows when the user returns.
        if (selectedMusicAppText != null) {
            SharedPreferences musicPrefs = requireContext().getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
            String appName = musicPrefs.getString("global_music_app_name", "System Default");
            selectedMusicAppText.setText(appName);
        }
    }

    /**
     * Null-safe, so optional rows can be passed unchecked. It replaces any touch listener the view
     * already had with feedback variant 4.
     */
    public static void applyTouchFeedback(View v) {
        if (v == null) return;
        v.setOnTouchListener(new TouchFeedbackListener(4));
    }

    /**
     * Opens the app's store listing for a rating: the Play Store app when installed, else its web
     * page.
     */
    public final void showReviewPrompt() {
        // requireContext would throw once the fragment is detached, so the call returns early
        // instead.
        if (!isAdded()) return;
        String packageName = requireContext().getPackageName();
        // The market: scheme is handled only by the store app. Without one,
        // ActivityNotFoundException leads to the web listing for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Saves where step widgets take their count from (Health Connect or the phone sensor),
     * refreshes them and shows the new choice.
     */
    public final void setStepSourceEnabled(boolean fromHealthConnect) {
        if (!isAdded()) return;
        // The application context outlives this fragment. The order is: save the choice, redraw
        // the health widgets, then update this screen's row.
        Context context = requireContext().getApplicationContext();
        HealthData.setStepsFromHealthConnect(context, fromHealthConnect);
        AppUtilsKt.refreshHealthWidgets(context);
        refreshStepSource();
    }

    /** After the step permission screen: the step source and Health Connect rows are read again. */
    public final void updateUi() {
        // Also requires the view, since both refreshes look up rows inside rootView.
        if (!isAdded() || rootView == null) return;
        refreshStepSource();
        refreshHealthConnectStatus();
    }

    /** Opens the share sheet with a line and the app's store link. */
    public final void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Check out this amazing app: https://play.google.com/store/apps/details?id=" + requireContext().getPackageName());
        // createChooser always shows the picker, even when only one app can handle the share.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens the Telegram channel in the app when it is installed, and otherwise opens the t.me web
     * link.
     */
    public final void openTelegram() {
        try {
            Intent nativeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_channel"));
            // Used only as a presence check. getPackageInfo throws NameNotFoundException when the
            // package is absent, which sends control to the web link.
            requireContext().getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            startActivity(nativeIntent);
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel")));
        }
    }

    /**
     * A non-null view means "animate first": it fades to 70% opacity over 100 ms, then, in the end
     * action, fades back over 160 ms and calls itself with null. A null view means "open now": the
     * X app is used when it is installed, otherwise the web profile.
     */
    public final void handleSocialClick(View view) {
        if (view != null) {
            view.animate().alpha(0.7f).setDuration(100L).withEndAction(() -> {
                view.animate().alpha(1f).setDuration(160L).start();
                handleSocialClick(null);
            }).start();
            return;
        }
        try {
            requireContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_account")));
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/example_account")));
        }
    }

    /**
     * There are three cases. If dynamic mode is requested and already on, it is applied again
     * without asking. If it is requested and off, it is applied only after the user confirms the
     * beta dialog, and a cancel leaves the mode unchanged. A request for static mode is applied
     * directly.
     */
    public final void applyGlassMode(boolean dynamic) {
        if (!isAdded()) return;
        if (dynamic && GlassMode.isDynamic(requireContext())) {
            setGlassMode(true);
            return;
        }
        if (dynamic) {
            DynamicBetaDialog.confirm(requireActivity(), () -> {
                setGlassMode(true);
            });
            return;
        }
        setGlassMode(false);
    }

    /**
     * Stores the mode and redraws the summary. Static mode shows a long toast. Dynamic mode opens
     * GlassWallpaperActivity when the wallpaper engine is not active, and otherwise does nothing
     * more.
     */
    public final void setGlassMode(boolean dynamic) {
        if (!isAdded()) return;
        GlassMode.setDynamic(requireContext(), dynamic);
        updateGlassModeSummary();
        if (!dynamic) {
            android.widget.Toast.makeText(requireContext(),
                    com.renroza.liquidglass.widgets.R.string.glass_mode_switched_static,
                    android.widget.Toast.LENGTH_LONG).show();
        } else {
            boolean hasGlassWallpaper = WidgetPlacementTracker.isEngineActive(requireContext());
            if (!hasGlassWallpaper) {
                startActivity(new Intent(requireContext(), GlassWallpaperActivity.class));
            }
        }
    }

    /**
     * Picks one of three subtitles: the static summary, the dynamic summary when this app's live
     * wallpaper is current, or the dynamic-but-off summary. It then syncs the selection state, the
     * ticks, and the photo row and its divider.
     */
    public final void updateGlassModeSummary() {
        if (rootView == null || !isAdded()) return;
        final TextView summary = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.glass_mode_subtitle);
        if (summary == null) return;
        boolean dynamic = GlassMode.isDynamic(requireContext());
        boolean glassWallpaperActive = false;
        try {
            // getWallpaperInfo is null for a plain image wallpaper, so only a live wallpaper from
            // this package counts as active. Any exception from the wallpaper service is swallowed
            // and counts as inactive.
            android.app.WallpaperInfo info = android.app.WallpaperManager.getInstance(requireContext()).getWallpaperInfo();
            glassWallpaperActive = info != null
                    && requireContext().getPackageName().equals(info.getPackageName());
        } catch (Exception ignore) {}
        int summaryRes;
        if (!dynamic) summaryRes = com.renroza.liquidglass.widgets.R.string.glass_mode_static_summary;
        else if (glassWallpaperActive) summaryRes = com.renroza.liquidglass.widgets.R.string.glass_mode_dynamic_summary;
        else summaryRes = com.renroza.liquidglass.widgets.R.string.glass_mode_dynamic_summary_off;
        summary.setText(summaryRes);
        if (rootView != null) {
            View s = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_mode_static);
            View d = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_mode_dynamic);
            View sTick = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_static_tick);
            View dTick = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.set_dynamic_tick);
            // Exactly one mode row is selected and only its tick is visible. For example, with
            // dynamic on, the dynamic row is selected, its tick is VISIBLE and the static tick is
            // GONE.
            if (s != null) s.setSelected(!dynamic);
            if (d != null) d.setSelected(dynamic);
            if (sTick != null) sTick.setVisibility(dynamic ? View.GONE : View.VISIBLE);
            if (dTick != null) dTick.setVisibility(dynamic ? View.VISIBLE : View.GONE);
        }

        // The photo row is shown only in dynamic mode, together with its divider.
        int photoRowVisibility = dynamic ? View.VISIBLE : View.GONE;
        View dynamicPhotoRow = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.dynamic_photo_row);
        View dynamicPhotoDivider = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.dynamic_photo_divider);
        if (dynamicPhotoRow != null) dynamicPhotoRow.setVisibility(photoRowVisibility);
        if (dynamicPhotoDivider != null) dynamicPhotoDivider.setVisibility(photoRowVisibility);
    }

    /**
     * Shows one of three dock summaries: off when the dock setting is disabled, on when it is
     * enabled and the wallpaper engine is active, and needs-wallpaper when it is enabled without
     * the engine.
     */
    public final void updateDockSummary() {
        if (rootView == null || !isAdded()) return;
        TextView dockSummary = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.liquid_dock_summary);
        if (dockSummary == null) return;
        int resId;
        if (!DockSettings.load(requireContext()).enabled)
            resId = com.renroza.liquidglass.widgets.R.string.dock_summary_off;
        else if (WidgetPlacementTracker.isEngineActive(requireContext()))
            resId = com.renroza.liquidglass.widgets.R.string.dock_summary_on;
        else resId = com.renroza.liquidglass.widgets.R.string.dock_summary_needs_wallpaper;
        dockSummary.setText(resId);
    }

    /**
     * When Health Connect is missing, a fixed message is set at once, and it says whether an
     * update would make Health Connect usable. Otherwise the permission check runs on
     * backgroundExecutor, and the row reads "Connected" only when at least one read permission and
     * all required ones are granted.
     */
    public final void refreshHealthConnectStatus() {
        if (rootView == null) return;
        TextView statusText = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.health_connect_status);
        if (statusText == null) return;

        Context context = requireContext().getApplicationContext();
        if (!HealthData.isAvailable(context)) {
            statusText.setText(HealthData.needsProviderUpdate(context)
                    ? "Health Connect needs updating on this phone"
                    : "Not available on this phone");
            return;
        }
        backgroundExecutor.execute(() -> {
            boolean enabled = HealthData.hasAnyReadPermissionBlocking(context)
                    && HealthData.allRequiredGranted(context);
            mainHandler.post(() -> {
                // By the time this runs the view may have been destroyed or the row detached. Any
                // of these checks failing discards the result.
                if (!isAdded() || rootView == null || statusText.getParent() == null) return;
                statusText.setText(enabled ? "Connected · Tap to manage" : "Off · Tap to connect");
            });
        });
    }

    /**
     * When Health Connect exists, the summary is set later from the background check. Health
     * Connect is named as the source only when a read permission is granted and the stored choice
     * selects it; in every other case the row shows the phone sensor. Without Health Connect the
     * row is set at once and dimmed to 55% opacity.
     */
    public final void refreshStepSource() {
        TextView summary = rootView != null
                ? rootView.findViewById(com.renroza.liquidglass.widgets.R.id.step_source_summary) : null;
        View stepCard = rootView != null
                ? rootView.findViewById(com.renroza.liquidglass.widgets.R.id.step_source_card) : null;
        // Returns when there is no view or no summary row, before requireContext, so it is
        // harmless to call after the view is gone.
        if (summary == null) return;
        Context context = requireContext().getApplicationContext();

        if (HealthData.isAvailable(context)) {
            backgroundExecutor.execute(() -> {
                boolean ready = HealthData.hasAnyReadPermissionBlocking(context);
                mainHandler.post(() -> {
                    if (!isAdded() || rootView == null || summary.getParent() == null) return;
                    healthSourceReady = ready;
                    boolean useHealthConnect = ready && HealthData.stepsFromHealthConnect(context);
                    summary.setText(useHealthConnect
                            ? "Health Connect — includes all your sources · tap to change"
                            : "Phone sensor · tap to change");
                    // The card is restored to full opacity here, because an earlier run without
                    // Health Connect may have dimmed it.
                    if (stepCard != null) stepCard.setAlpha(1f);
                });
            });
            return;
        }

        healthSourceReady = false;
        summary.setText("Phone sensor — Health Connect is not on this phone");
        if (stepCard != null) stepCard.setAlpha(0.55f);
    }

    /**
     * Sets the switch from PowerManager.isIgnoringBatteryOptimizations for this package. It does
     * nothing before the fragment is attached or when the layout has no switch.
     */
    public final void refreshBatteryOptimization() {
        if (batteryOptSwitch != null && getContext() != null) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            String packageName = getContext().getPackageName();

            suppressListeners = false;
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
            batteryOptSwitch.setChecked(isIgnoring);
            suppressListeners = true;
        }
    }

    /**
     * The listener is removed while the saved value is applied and attached again afterwards, so
     * setting the state here does not fire toggle code 10.
     */
    public final void refreshDirectTapSwitch() {
        LiquidGlassSwitch directTapSwitch = rootView.findViewById(com.renroza.liquidglass.widgets.R.id.directTapActionSwitch);
        directTapSwitch.setOnCheckedChangeListener(null);
        directTapSwitch.setChecked(WidgetConfigureActivity.isDirectSingleTap(requireContext()));
        directTapSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 10));
    }

    /**
     * The switch is checked when any enabled accessibility service, across all feedback types,
     * belongs to this app's package. If the accessibility manager is unavailable, the switch is
     * set unchecked.
     */
    public final void refreshAccessibilitySwitch() {
        if (accessibilitySwitch != null && getContext() != null) {
            boolean isEnabled = false;
            Context context = getContext();
            if (context != null) {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am != null) {
                    String token = context.getPackageName();
                    List<AccessibilityServiceInfo> list =
                            am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                    for (AccessibilityServiceInfo i : list) {
                        String pkg = i.getResolveInfo().serviceInfo.packageName;
                        if (token.equals(pkg)) {
                            isEnabled = true;
                            break;
                        }
                    }
                }
            }

            suppressListeners = false;
            accessibilitySwitch.setChecked(isEnabled);
            suppressListeners = true;
        }
    }
}
