package com.renroza.liquidglass.widgets.componants.search_res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.AiMixBar4ActivityR;
import com.renroza.liquidglass.widgets.activities.SearchBar7ActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search bar widgets: each button starts the intent its code builds, a missing app opens its
 * store page, and the bar pickers save the chosen buttons that the widget then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchWidgetsTest {

    private static final int ID = 73;
    private static final String GOOGLE_APP = "com.google.android.googlequicksearchbox";
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
    }

    private static Uri store(String pkg) {
        return Uri.parse("market://details?id=" + pkg);
    }

    private static int iconOf(View root, int iconId) {
        return shadowOf(((ImageView) root.findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSearchBarShowsItsButtonsAndEachStartsItsIntent() {
        WidgetTaps.installLaunchable("com.google.android.gm", "Gmail");
        WidgetTaps.installLaunchable("com.google.android.youtube", "YouTube");

        View root = AppStart.updateWidget(SearchBar1R.class, ID, WidgetTaps.size(300, 60));

        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.search2_hint_text).getVisibility());
        assertEquals(Intent.ACTION_WEB_SEARCH, WidgetTaps.tap(root, R.id.google_icon).getAction());
        assertEquals("com.google.android.gm", WidgetTaps.tap(root, R.id.gmail).getComponent().getPackageName());
        assertEquals("com.google.android.youtube", WidgetTaps.tap(root, R.id.youtube).getComponent().getPackageName());
        assertEquals("without the Google app the mic asks for any voice command",
                "android.intent.action.VOICE_COMMAND", WidgetTaps.tap(root, R.id.gemini).getAction());

        // The bar itself goes through the tap relay to this widget's configure screen.
        Intent relay = WidgetTaps.tap(root, R.id.search_main);
        assertEquals(new ComponentName(app, WidgetTapService.class), relay.getComponent());
        Intent configure = relay.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals(WidgetConfigureActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(ID, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.getBooleanExtra("reconfigure", false));
    }

    @Test
    public void missingAppsOpenTheirStorePagesAndTheGoogleAppTakesTheMic() {
        ComponentName voice = new ComponentName(GOOGLE_APP, GOOGLE_APP + ".VoiceSearchActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(voice);
        IntentFilter handsFree = new IntentFilter("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        handsFree.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(voice, handsFree);

        View root = AppStart.updateWidget(SearchBar1R.class, ID, WidgetTaps.size(300, 60));

        assertEquals(store("com.google.android.apps.photos"), WidgetTaps.tap(root, R.id.photo).getData());
        assertEquals(store("com.google.android.gm"), WidgetTaps.tap(root, R.id.gmail).getData());
        assertEquals(store("com.google.android.youtube"), WidgetTaps.tap(root, R.id.youtube).getData());
        Intent mic = WidgetTaps.tap(root, R.id.gemini);
        assertEquals("android.intent.action.VOICE_SEARCH_HANDS_FREE", mic.getAction());
        assertEquals(GOOGLE_APP, mic.getPackage());
    }

    @Test
    public void aBarUpdatedBeforeTheHostGivesItsSizeKeepsItsHeight() {
        for (Class<?> bar : new Class<?>[]{SearchBar1R.class, SearchBar9R.class}) {
            View root = AppStart.updateWidget(bar, ID);
            AppStart.layOut(root, 600, 300);
            assertTrue(bar.getSimpleName(), root.findViewById(R.id.search_main).getHeight() > 0);
            assertTrue(bar.getSimpleName(), root.findViewById(R.id.google_icon).getHeight() > 0);
        }
    }

    @Test
    public void theSearchOvalOpensLensOrItsStorePageAndSearchesFromTheLogo() {
        View root = AppStart.updateWidget(SearchOvalR.class, ID, WidgetTaps.size(60, 60));
        assertEquals(Intent.ACTION_WEB_SEARCH, WidgetTaps.tap(root, R.id.google).getAction());
        assertEquals(store("com.google.ar.lens"), WidgetTaps.tap(root, R.id.lens).getData());

        WidgetTaps.installLaunchable("com.google.ar.lens", "Lens");
        root = AppStart.updateWidget(SearchOvalR.class, ID, WidgetTaps.size(60, 60));
        assertEquals("com.google.ar.lens", WidgetTaps.tap(root, R.id.lens).getComponent().getPackageName());
    }

    @Test
    public void theGoogleBarPickerSavesItsFiveAppsAndTheWidgetShowsThem() {
        AppStart.updateWidget(SearchBar7R.class, ID, WidgetTaps.size(300, 110));
        Intent intent = new Intent(app, SearchBar7ActivityR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        SearchBar7ActivityR picker = Robolectric.buildActivity(SearchBar7ActivityR.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.googleBarAppsRecycler);
        assertEquals("the five defaults are selected", 5, picker.selectedSlots.size());

        tapTile(grid, 5); // Play Store: a sixth app is refused
        assertEquals("You can select up to 5 apps. Tap a selected app to remove it.", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.googleBarClearAllButton).performClick();
        tapTile(grid, 8); // Maps
        tapTile(grid, 0); // Chrome
        assertEquals("2/5 selected", picker.countText.getText().toString());
        picker.findViewById(R.id.googleBarSaveButton).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("maps,chrome", app.getSharedPreferences("SearchBar7Prefs", 0).getString("googleBarApps_" + ID, null));
        View root = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals(R.drawable.google_map, iconOf(root, R.id.crome3));
        assertEquals(R.drawable.crome3, iconOf(root, R.id.gamini3));
        assertEquals(View.GONE, root.findViewById(R.id.youtube4).getVisibility());
        assertEquals(store("com.google.android.apps.maps"), WidgetTaps.tap(root, R.id.crome3).getData());
    }

    @Test
    public void theAiBarPickerSavesTheChosenAppsForItsWidget() {
        AppStart.updateWidget(AiMixBar4R.class, ID, WidgetTaps.size(300, 110));
        Intent intent = new Intent(app, AiMixBar4ActivityR.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        AiMixBar4ActivityR picker = Robolectric.buildActivity(AiMixBar4ActivityR.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.aiBarAppsRecycler);

        picker.findViewById(R.id.aiBarClearAllButton).performClick();
        tapTile(grid, 1);
        picker.findViewById(R.id.aiBarSaveButton).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String saved = app.getSharedPreferences("AiMixBarPrefs", 0).getString("aiBarApps_" + ID, null);
        assertEquals(picker.adapter.family.getAll()[1].key, saved);
        View root = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals(picker.adapter.family.getAll()[1].iconRes, iconOf(root, R.id.chat_gpt6));
        assertEquals(View.GONE, root.findViewById(R.id.perplex3).getVisibility());
    }

    private static void tapTile(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
