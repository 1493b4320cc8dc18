package com.renroza.liquidglass.widgets.componants.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The custom icon widgets: the apps chosen for a widget id show in its slots and open on tap (the
 * store page when the app is missing); the picker saves the choice; the name widget opens its app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomIconWidgetsTest {

    private static final int ID = 61;
    private static final int[] SLOTS = {R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4, R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8};
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
    }

    private void chooseSocial(String csv) {
        app.getSharedPreferences("SocialIconsPrefs", 0).edit().putString("socialApps_" + ID, csv).commit();
    }

    private static int iconOf(View root, int iconId) {
        return shadowOf(((ImageView) root.findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenAppsFillTheSlotsAndOpenOnTap() {
        WidgetTaps.installLaunchable("com.whatsapp", "WhatsApp");
        chooseSocial("whatsapp,youtube");

        View root = AppStart.updateWidget(SocialIconsWidget.class, ID, WidgetTaps.size(180, 180));

        assertEquals(View.VISIBLE, root.findViewById(R.id.fd_1).getVisibility());
        assertEquals(R.drawable.whatsapp2, iconOf(root, R.id.instagram));
        assertEquals(R.drawable.youtube5, iconOf(root, R.id.whatsapp));
        for (int i = 2; i < SLOTS.length; i++) {
            assertEquals("slot " + (i + 1) + " is empty", View.GONE, root.findViewById(SLOTS[i]).getVisibility());
        }
        Intent whatsapp = WidgetTaps.tap(root, R.id.fd_1);
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, whatsapp.getAction());
        Intent youtube = WidgetTaps.tap(root, R.id.fd_2);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals(Uri.parse("market://details?id=com.google.android.youtube"), youtube.getData());
    }

    @Test
    public void withoutAChoiceTheFirstEightAppsShowAndAnEmptyChoiceShowsNone() {
        View root = AppStart.updateWidget(SocialIconsWidget.class, ID, WidgetTaps.size(180, 180));
        for (int slot : SLOTS) {
            assertEquals(View.VISIBLE, root.findViewById(slot).getVisibility());
        }
        assertEquals(R.drawable.telegram, iconOf(root, R.id.telegram));

        chooseSocial("");
        root = AppStart.updateWidget(SocialIconsWidget.class, ID, WidgetTaps.size(180, 180));
        for (int slot : SLOTS) {
            assertEquals(View.GONE, root.findViewById(slot).getVisibility());
        }
    }

    @Test
    public void theTikTokSlotOpensTheTikTokAppChosenInSettings() {
        WidgetTaps.installLaunchable("com.zhiliaoapp.musically", "TikTok");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("selected_tiktok_app", "com.zhiliaoapp.musically").commit();
        chooseSocial("tiktok");

        View root = AppStart.updateWidget(SocialIconsWidget.class, ID, WidgetTaps.size(180, 180));

        assertEquals("com.zhiliaoapp.musically", WidgetTaps.tap(root, R.id.fd_1).getComponent().getPackageName());
    }

    @Test
    public void thePickerSavesUpToEightAppsInTheOrderTappedAndRedrawsTheWidget() {
        AppStart.updateWidget(SocialIconsWidget.class, ID, WidgetTaps.size(180, 180));
        Intent intent = new Intent(app, SocialIconsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        SocialIconsActivity picker = Robolectric.buildActivity(SocialIconsActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.socialAppsRecycler);

        picker.findViewById(R.id.socialClearAllButton).performClick();
        tapTile(grid, 7); // Telegram
        tapTile(grid, 0); // Instagram
        assertEquals("2/8 selected", picker.countText.getText().toString());
        picker.findViewById(R.id.socialSaveButton).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("telegram,instagram", app.getSharedPreferences("SocialIconsPrefs", 0).getString("socialApps_" + ID, null));
        View root = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals(R.drawable.telegram, iconOf(root, R.id.instagram));
        assertEquals(View.GONE, root.findViewById(R.id.fd_3).getVisibility());
    }

    @Test
    public void thePickerRefusesANinthApp() {
        Intent intent = new Intent(app, SocialIconsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        SocialIconsActivity picker = Robolectric.buildActivity(SocialIconsActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.socialAppsRecycler);
        assertEquals("the eight defaults are selected", 8, picker.selectedSlots.size());

        tapTile(grid, 9); // LinkedIn

        assertEquals(8, picker.selectedSlots.size());
        assertEquals("You can select up to 8 apps. Tap a selected app to remove it.", ShadowToast.getTextOfLatestToast());
        tapTile(grid, 1); // WhatsApp off
        tapTile(grid, 9);
        assertEquals("linkedin", picker.selectedSlots.get(7));
    }

    @Test
    public void theNameWidgetOpensTheAppChosenForIt() {
        WidgetTaps.installLaunchable("com.example.notes", "Notes");
        app.getSharedPreferences("NameWithAppWidgetPrefs", 0).edit()
                .putString("nametext_" + ID, "Ann").putString("apppackage_" + ID, "com.example.notes").commit();

        View root = AppStart.updateWidget(NameWidgetWithCustomAppLauncher.class, ID, WidgetTaps.size(180, 180));

        assertEquals(View.VISIBLE, root.findViewById(R.id.name_text).getVisibility());
        // The name as the 180 dp widget draws it: a tenth of its side.
        Bitmap name = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.name_text)).getDrawable()).getBitmap();
        assertTrue(name.sameAs(TextBitmapCreator.createTextBitmap(app, "Ann", 180 * 0.1f, 64, Gravity.CENTER, false)));
        assertEquals(View.GONE, root.findViewById(R.id.name_custom_hint_text).getVisibility());
        assertEquals("com.example.notes", WidgetTaps.tap(root, R.id.name_text).getComponent().getPackageName());

        app.getSharedPreferences("NameWithAppWidgetPrefs", 0).edit().putString("apppackage_" + ID, "").commit();
        root = AppStart.updateWidget(NameWidgetWithCustomAppLauncher.class, ID, WidgetTaps.size(180, 180));
        Intent setUp = WidgetTaps.tap(root, R.id.name_text);
        assertEquals("without an app the tap opens its set-up screen",
                PersonalizeNameWithAppActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(ID, setUp.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theGoogleFolderHintTapOpensTheAppPicker() throws InterruptedException {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppStart.updateWidget(GoogleIconsWidget.class, ID, WidgetTaps.size(180, 180));

        GoogleIconsWidget.showHintBlur(app);
        View root = shadowOf(manager).getViewFor(ID);
        assertEquals(View.VISIBLE, root.findViewById(R.id.folder_hint_text).getVisibility());
        Intent tapped = WidgetTaps.tap(root, R.id.folder_hint_text);
        assertNotNull("without a saved region the hint takes the tap", tapped);
        assertEquals("Select Google Apps", tapped.getStringExtra("action_label"));

        WidgetConfigureActivity.saveWidgetRect(app, ID, new Rect(10, 20, 190, 200));
        root = AppStart.updateWidget(GoogleIconsWidget.class, ID, WidgetTaps.size(180, 180));
        assertEquals(View.GONE, root.findViewById(R.id.folder_hint_text).getVisibility());
        GoogleIconsWidget.showHintBlur(app);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("GoogleIconsWidgetHintBlur-" + ID)) thread.join(5000);
        }
        root = shadowOf(manager).getViewFor(ID);
        assertEquals(View.VISIBLE, root.findViewById(R.id.folder_hint_text).getVisibility());
        tapped = WidgetTaps.tap(root, R.id.folder_hint_text);
        assertNotNull("over the blurred region the hint takes the tap", tapped);
        assertEquals("Select Google Apps", tapped.getStringExtra("action_label"));
    }

    private static void tapTile(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
