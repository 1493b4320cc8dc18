/*
 * Runs the first-launch walkthrough as a ViewPager2. The pages explain the features, let the user
 * pick static or dynamic glass mode where the device offers that choice, and ask for the
 * accessibility service. Page positions map to page kinds through pageTypes. The mode flag, the
 * "sent to settings" flag and the wallpaper flag survive recreation through the saved-instance
 * bundle. onResume watches for the return from system settings or from the wallpaper screen and
 * then calls proceedAfterIntro. That method stores the mode, offers the wallpaper step at most
 * once, and then opens the tutorial.
 */
package com.renroza.liquidglass.widgets.activities;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.ui.IntroDots;
import com.renroza.liquidglass.widgets.ui.LiquidGlassButton;

import unnamed.BaseActivity;
import unnamed.IntroPermissionClickListener;
import unnamed.MultiTypeAdapter;
import unnamed.PageChangeListener;

public class IntroActivity extends BaseActivity {


    public ViewPager2 pager;
    public View       backButton;
    public LiquidGlassButton nextButton;

    /**
     * Page kinds, not positions: on devices without the mode choice, position 1 is the
     * accessibility page.
     */
    private static final int PAGE_FEATURES   = 0;
    private static final int PAGE_MODE       = 1;
    private static final int PAGE_ACCESSIBILITY = 2;

    public int[] pageTypes = { PAGE_FEATURES, PAGE_MODE, PAGE_ACCESSIBILITY };

    /**
     * True when the user picked dynamic glass on the mode page; bindModePage draws the cards from
     * it.
     */
    public boolean dynamicMode = false;
    /**
     * Lets onResume tell a return from system settings apart from a plain first visit to the
     * accessibility page.
     */
    public boolean sentToSettings = false;
    // Set once the wallpaper step has been launched, so it is offered only once.
    public boolean wallpaperStepDone = false;

    /**
     * Holds inflated page roots; onResume reads the accessibility page through the
     * PAGE_ACCESSIBILITY constant.
     */
    public final View[] pageViews = new View[3];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A returning user who finished the intro and still has the service running skips straight
        // to the main screen. finish() keeps Back from reopening the intro.
        if (GlassMode.introDone(this) && isAccessibilityServiceActive(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Restoring the flags matters when the system recreates the activity while the user is in
        // settings or on the wallpaper screen; without them, onResume would not advance on return.
        if (savedInstanceState != null) {
            dynamicMode    = savedInstanceState.getBoolean("intro_dynamic", false);
            sentToSettings = savedInstanceState.getBoolean("intro_sent_to_settings", false);
            wallpaperStepDone = savedInstanceState.getBoolean("intro_wallpaper_step_done", false);
        }

        // Dropping the mode page leaves two entries, so position 0 is the features page and
        // position 1 is the accessibility page. getPageType and updateNavButtons both follow the
        // shorter array.
        if (!GlassMode.deviceOffersDynamicChoice()) {
            pageTypes = new int[]{ PAGE_FEATURES, PAGE_ACCESSIBILITY };
        }

        setContentView(R.layout.activity_intro);

        pager      = findViewById(R.id.intro_pager);
        backButton = findViewById(R.id.btn_back);
        nextButton = findViewById(R.id.btn_next);

        pager.setAdapter(new MultiTypeAdapter(this, 4));

        // With at most three pages, a limit of three keeps every created page alive, so views kept
        // in pageViews stay attached while the user swipes.
        pager.setOffscreenPageLimit(3);


        IntroDots dots = findViewById(R.id.intro_dots);
        if (dots != null) {
            if (pager.getAdapter() != null) {
                // The dot count is read from the adapter, so the dots match the number of pages
                // the adapter actually serves.
                dots.dotCount = pager.getAdapter().getItemCount();
            }
            pager.registerOnPageChangeCallback(new PageChangeListener(3, dots));
            dots.requestLayout();
            dots.invalidate();
        }

        pager.registerOnPageChangeCallback(new PageChangeListener(2, this));

        backButton.setOnClickListener(new IntroPermissionClickListener(this, 0));

        nextButton.setOnClickListener(new IntroPermissionClickListener(this, 1));

        // Sets the Back visibility and the Next label for the first page before any page-change
        // callback has run.
        updateNavButtons(0);
    }

    /**
     * Saves the chosen mode, offers the wallpaper step once for the dynamic mode when the
     * home-screen wallpaper is not ours yet, and otherwise moves on to {@link GlassTutorialActivity}.
     */
    public final void proceedAfterIntro() {
        // The mode is stored before any branching, so it is saved even when the wallpaper screen
        // opens first and the user never returns.
        GlassMode.setDynamic(this, dynamicMode);

        if (dynamicMode) {
            boolean ownWallpaper = false;
            // A failed wallpaper query leaves ownWallpaper false, which means the wallpaper step
            // is offered. getWallpaperInfo returns null for a static image wallpaper, which also
            // counts as not ours.
            try {
                WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
                ownWallpaper = info != null && getPackageName().equals(info.getPackageName());
            } catch (Exception ignored) {
            }
            // Example: dynamic mode, a foreign wallpaper, first call. The flag becomes true and
            // the wallpaper screen opens. On the next call from onResume the flag blocks this
            // branch, so the tutorial opens whether or not the wallpaper was applied.
            if (!ownWallpaper && !wallpaperStepDone) {
                wallpaperStepDone = true;
                startActivity(new Intent(this, GlassWallpaperActivity.class)
                        .putExtra("guided_setup", true));
                // This activity stays open; onResume picks the flow up again on return.
                return;
            }
        }

        startActivity(new Intent(this, GlassTutorialActivity.class));
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back steps one page left and only leaves the activity from the first page.
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only the accessibility page reacts to resuming, because that is the page that sends the
        // user to settings.
        if (pager != null && getPageType(pager.getCurrentItem()) == PAGE_ACCESSIBILITY) {
            View page = pageViews[PAGE_ACCESSIBILITY];
            View statusView = page == null ? null : page.findViewById(R.id.intro_status);

            if (isAccessibilityServiceActive(this)) {
                if (statusView != null) statusView.setVisibility(View.GONE);

                // Reaching this page with the service already on does not auto-advance. It
                // advances only after a trip to settings or to the wallpaper screen.
                if (wallpaperStepDone || sentToSettings) {
                    // Returning from the wallpaper step or from the accessibility settings.
                    proceedAfterIntro();
                }
            } else if (sentToSettings && statusView != null) {
                // Two failure messages: the service is listed as enabled in settings but is not
                // running, or it is still switched off.
                if (statusView instanceof TextView) {
                    ((TextView) statusView).setText(
                            isAccessibilityServiceEnabledInSettings(this)
                                    ? R.string.intro_perm_stale
                                    : R.string.intro_perm_still_off);
                }
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate, or the flags reset to false after recreation.
        outState.putBoolean("intro_dynamic",           dynamicMode);
        outState.putBoolean("intro_sent_to_settings",  sentToSettings);
        outState.putBoolean("intro_wallpaper_step_done", wallpaperStepDone);
        super.onSaveInstanceState(outState);
    }


    /**
     * Brings the mode page in line with dynamicMode: selected card, visible tick and the matching
     * steps text.
     */
    public final void bindModePage(View page) {
        View      staticCard  = page.findViewById(R.id.mode_static);
        View      dynamicCard = page.findViewById(R.id.mode_dynamic);
        ImageView staticTick  = page.findViewById(R.id.static_tick);
        ImageView dynamicTick = page.findViewById(R.id.dynamic_tick);

        // Without both cards the page is left untouched, including the ticks and the steps text.
        if (staticCard == null || dynamicCard == null) return;

        staticCard.setSelected(!dynamicMode);
        dynamicCard.setSelected(dynamicMode);

        if (staticTick  != null) staticTick .setVisibility(dynamicMode ? View.GONE : View.VISIBLE);
        if (dynamicTick != null) dynamicTick.setVisibility(dynamicMode ? View.VISIBLE : View.GONE);

        TextView stepsText = page.findViewById(R.id.intro_steps);
        if (stepsText != null) {
            stepsText.setText(dynamicMode
                    ? R.string.intro_steps_dynamic
                    : R.string.intro_steps_static);
        }
    }


    /**
     * Returns -1 for any position outside pageTypes, which equals no page constant, so comparisons
     * such as the one in onResume come out false.
     */
    public final int getPageType(int position) {
        if (position < 0 || position >= pageTypes.length) return -1;
        return pageTypes[position];
    }

    // The Back button is hidden on the first page.
    public final void updateNavButtons(int position) {
        // INVISIBLE rather than GONE keeps the button's space, so the Next button does not shift
        // between pages.
        backButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        if (nextButton != null) {
            // The last position gets the continue label. With three pages that is position 2;
            // without the mode page it is position 1.
            nextButton.setText(
                    getString(position == pageTypes.length - 1
                            ? R.string.intro_continue
                            : R.string.intro_next)
            );
        }
    }

    /**
     * True only for the in-between state where the settings list names this package but the system
     * reports no running service from it. When the service is active it returns false at once.
     */
    public static boolean isAccessibilityServiceEnabledInSettings(Context context) {
        if (isAccessibilityServiceActive(context)) return false;
        try {
            String enabledServices = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            );
            // The secure setting holds "package/class" component names joined by colons, so
            // looking for the package name followed by a slash finds this app's entry. A null
            // setting or any exception counts as not listed.
            return enabledServices != null
                    && enabledServices.contains(context.getPackageName() + "/");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Checks the services the system reports as enabled, across all feedback types, and returns
     * true if any of them belongs to this package.
     */
    public static boolean isAccessibilityServiceActive(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) return false;
        String target = context.getPackageName();
        for (AccessibilityServiceInfo service :
                am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (target.equals(service.getResolveInfo().serviceInfo.packageName)) return true;
        }
        return false;
    }
}
