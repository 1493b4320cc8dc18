package com.renroza.liquidglass.widgets.componants.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The folder widgets: the apps chosen in their selection screen show as icons, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderWidgetsTest {

    private static final int ID = 52;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        WidgetTaps.installLaunchable("com.example.notes", "Notes");
        WidgetTaps.installLaunchable("com.example.mail", "Mail");
        WidgetTaps.installLaunchable("com.example.sky", "Sky");
    }

    /** Clicks a view whose tap sends a broadcast and delivers it to the provider it names alone. */
    private void tapBroadcast(View root, int viewId) throws ReflectiveOperationException {
        int before = shadowOf(app).getBroadcastIntents().size();
        root.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("the tap sent no broadcast", before + 1, sent.size());
        Intent broadcast = sent.get(sent.size() - 1);
        shadowOf(app).clearNextStartedActivities();
        ((AppWidgetProvider) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the select-apps dialog that shows {@code label}. */
    private static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private static boolean showsIcon(View widget, int iconId) {
        return ((ImageView) widget.findViewById(iconId)).getDrawable() instanceof BitmapDrawable;
    }

    private Activity open(Class<? extends Activity> screenClass, int id) {
        return Robolectric.buildActivity(screenClass,
                new Intent(app, screenClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /** Opens the select-apps dialog of the screen. */
    private static Dialog selectApps(Activity screen) {
        screen.findViewById(R.id.select_apps_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the selection screen of widget {@code id}, picks {@code labels} in its dialog, saves. */
    private Activity choose(Class<? extends Activity> screenClass, int id, String... labels) {
        Activity screen = open(screenClass, id);
        Dialog dialog = selectApps(screen);
        ListView list = dialog.findViewById(R.id.app_list);
        for (String label : labels) {
            tapRow(list, label);
        }
        dialog.findViewById(R.id.dialog_done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.save_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The widget shows icons in its first two slots only, and they open Sky and Notes. */
    private void showsAndOpensSkyAndNotes(String name, int id) throws Exception {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertTrue(name, showsIcon(widget, R.id.app_icon_1));
        assertTrue(name, showsIcon(widget, R.id.app_icon_2));
        assertFalse(name, showsIcon(widget, R.id.app_icon_3));

        tapBroadcast(widget, R.id.app_icon_2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(name, opened);
        assertEquals(name, "com.example.notes", opened.getComponent().getPackageName());
        tapBroadcast(widget, R.id.app_icon_1);
        assertEquals(name, "com.example.sky", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        tapBroadcast(widget, R.id.app_icon_3);
        assertNull(name + ": an empty slot opens nothing", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appsChosenInTheSelectionScreenShowAndOpenOnTap() throws Exception {
        AppStart.updateWidget(FolderWidget.class, ID, WidgetTaps.size(180, 180));
        Activity screen = choose(AppSelectionActivity.class, ID, "Sky", "Notes");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("com.example.sky,com.example.notes", app.getSharedPreferences("FolderWidgetPrefs", 0)
                .getString("selected_apps_" + ID, null));
        showsAndOpensSkyAndNotes("FolderWidget", ID);
    }

    @Test
    public void everyOtherFolderShapeShowsAndOpensTheAppsOfItsOwnScreen() throws Exception {
        Object[][] pairs = {
                {FolderWidgetR.class, AppSelectionActivityR.class},
                {FolderWidgetLargeR.class, AppSelectionActivityLargeR.class},
                {FolderWidgetVertical.class, AppSelectionActivityVertical.class},
                {FolderSquare.class, AppSelectionActivitySquare.class},
                {FolderSquareR.class, AppSelectionActivitySquareR.class},
        };
        int id = ID + 1;
        for (Object[] pair : pairs) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) pair[0];
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) pair[1];
            AppStart.updateWidget(provider, id, WidgetTaps.size(180, 180));
            assertTrue(screen.getSimpleName(), choose(screen, id, "Sky", "Notes").isFinishing());
            showsAndOpensSkyAndNotes(provider.getSimpleName(), id);
            id++;
        }
    }

    @Test
    public void aFolderUpdatedBeforeTheHostReportsItsSizeKeepsItsIconSlots() {
        List<String> empty = new ArrayList<>();
        int id = ID + 10;
        for (Class<?> provider : List.of(FolderWidget.class, FolderWidgetR.class, FolderWidgetLargeR.class,
                FolderWidgetVertical.class, FolderSquare.class, FolderSquareR.class)) {
            View widget = AppStart.updateWidget(provider, id++, new Bundle());
            if (widget.findViewById(R.id.app_icon_1).getLayoutParams().height == 0) {
                empty.add(provider.getSimpleName());
            }
        }
        assertEquals("slots sized to zero", List.of(), empty);
    }

    /** The labels the dialog's list shows, in order. */
    private static List<String> rows(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return labels;
    }

    @Test
    public void theSelectionStopsAtEightAppsAndASecondTapDeselects() {
        for (int i = 1; i <= 6; i++) {
            WidgetTaps.installLaunchable("com.example.app" + i, "App " + i);
        }
        AppSelectionActivity screen = (AppSelectionActivity) open(AppSelectionActivity.class, ID);
        ListView list = selectApps(screen).findViewById(R.id.app_list);
        assertEquals("the app itself and nine others", 10, rows(list).size());
        for (String label : rows(list)) {
            tapRow(list, label);
        }
        assertEquals(8, screen.selectedPackages.size());
        assertEquals("Maximum 8 apps can be selected!", ShadowToast.getTextOfLatestToast());
        assertEquals("Maximum reached: 8/8 apps selected", screen.selectionInfoText.getText().toString());

        tapRow(list, "App 1");
        assertFalse(screen.selectedPackages.contains("com.example.app1"));
        assertEquals("7/8 apps selected", screen.selectionInfoText.getText().toString());
    }

    @Test
    public void savingWithoutAnAppIsRefused() {
        Activity screen = open(AppSelectionActivity.class, ID);
        screen.findViewById(R.id.save_fab).performClick();
        assertEquals("Please select at least one app", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(app.getSharedPreferences("FolderWidgetPrefs", 0).getString("selected_apps_" + ID, null));
    }

    @Test
    public void theSearchNarrowsTheListAndItsClearButtonRestoresIt() {
        Dialog dialog = selectApps(open(AppSelectionActivity.class, ID));
        ListView list = dialog.findViewById(R.id.app_list);
        List<String> all = rows(list);
        assertTrue(all.containsAll(List.of("Mail", "Notes", "Sky")));
        ((EditText) dialog.findViewById(R.id.search_edit_text)).setText(" NO ");
        assertEquals(List.of("Notes"), rows(list));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clear_search).getVisibility());
        dialog.findViewById(R.id.clear_search).performClick();
        assertEquals(all, rows(list));
    }

    @Test
    public void opacityAndGrayscaleChosenOnTheScreenShapeTheIcons() throws Exception {
        AppStart.updateWidget(FolderWidget.class, ID, WidgetTaps.size(180, 180));
        AppSelectionActivity screen = (AppSelectionActivity) open(AppSelectionActivity.class, ID);
        Dialog dialog = selectApps(screen);
        tapRow(dialog.findViewById(R.id.app_list), "Sky");
        dialog.dismiss();
        screen.opacitySlider.setValue(60);
        screen.findViewById(R.id.save_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID).findViewById(R.id.app_icon_1);
        assertEquals(153, icon.getImageAlpha());
        assertTrue("grayscale is on by default", gray(icon));

        screen = (AppSelectionActivity) open(AppSelectionActivity.class, ID);
        assertEquals(60f, screen.opacitySlider.getValue(), 0f);
        screen.grayscaleSwitch.setChecked(false);
        screen.findViewById(R.id.save_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        icon = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID).findViewById(R.id.app_icon_1);
        assertFalse(gray(icon));
    }

    /** Whether every opaque pixel of the icon's bitmap is a shade of grey. */
    private static boolean gray(ImageView icon) {
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        boolean colored = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 255 && (Math.abs(Color.red(pixel) - Color.green(pixel)) > 8
                        || Math.abs(Color.green(pixel) - Color.blue(pixel)) > 8)) {
                    colored = true;
                }
            }
        }
        return !colored;
    }

    @Test
    public void anUninstalledAppLeavesItsSlotEmptyAndItsTapOpensNothing() throws Exception {
        app.getSharedPreferences("FolderWidgetPrefs", 0).edit()
                .putString("selected_apps_" + ID, "com.example.gone,com.example.notes").commit();
        View widget = AppStart.updateWidget(FolderWidget.class, ID, WidgetTaps.size(180, 180));
        assertFalse(showsIcon(widget, R.id.app_icon_1));
        assertTrue(showsIcon(widget, R.id.app_icon_2));
        tapBroadcast(widget, R.id.app_icon_1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
