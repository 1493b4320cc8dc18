package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The custom app launcher (AppLauncherWidgetProvider) and its config screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherWidgetTest {

    private static final int ID = 21;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        WidgetTaps.installLaunchable("com.example.alarm", "Alarm");
        WidgetTaps.installLaunchable("com.example.notes", "Notes");
    }

    private WidgetCustomAppConfigActivityRN openConfig() {
        Intent open = new Intent(app, WidgetCustomAppConfigActivityRN.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        WidgetCustomAppConfigActivityRN screen =
                Robolectric.buildActivity(WidgetCustomAppConfigActivityRN.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Picks the app with the given label from the screen's drop-down, as a tap on its row does. */
    private static void pickApp(WidgetCustomAppConfigActivityRN screen, String label) {
        AutoCompleteTextView selector = screen.findViewById(R.id.app_selector);
        selector.showDropDown();
        ListPopupWindow popup = ReflectionHelpers.getField(selector, "mPopup");
        for (int i = 0; i < popup.getListView().getCount(); i++) {
            if (label.equals(popup.getListView().getItemAtPosition(i))) {
                popup.getListView().performItemClick(new View(screen), i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** Taps the cell at the position in the grid of the config screen's tab. */
    private static void pickCell(WidgetCustomAppConfigActivityRN screen, int tab, int position) {
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + tab);
        RecyclerView grid = page.requireView().findViewById(R.id.custom_icon_recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Bitmap icon(View widget) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_icon)).getDrawable()).getBitmap();
    }

    private View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private View optionsChanged(Bundle options) {
        new AppLauncherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, AppLauncherWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
        return widget();
    }

    private int px(float dp) {
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void chosenAppAndEmojiShowOnTheWidgetWhoseTapOpensTheApp() {
        AppStart.updateWidget(AppLauncherWidgetProvider.class, ID, WidgetTaps.size(110, 110));
        WidgetCustomAppConfigActivityRN screen = openConfig();
        pickApp(screen, "Notes");
        pickCell(screen, 0, 19); // the fire emoji of the emoji tab
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ID, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("AppLauncherWidgetR", 0);
        assertEquals("com.example.notes", prefs.getString("appwidgetR_app_" + ID, null));
        assertEquals("\uD83D\uDD25", prefs.getString("appwidgetR_icon_" + ID, null));

        View widget = widget();
        // A 110 dp square widget gets a 77 dp icon, drawn from the chosen emoji.
        assertTrue(icon(widget).sameAs(AppLauncherWidgetProvider.renderEmojiBitmap(app, "\uD83D\uDD25", 77f)));
        assertFalse(icon(widget).sameAs(AppLauncherWidgetProvider.renderEmojiBitmap(app, "\uD83D\uDE00", 77f)));
        Intent opened = WidgetTaps.tap(widget, R.id.widget_layout);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"), opened.getComponent());
    }

    @Test
    public void chosenImageIsDrawnFromItsDrawable() {
        AppStart.updateWidget(AppLauncherWidgetProvider.class, ID, WidgetTaps.size(110, 110));
        WidgetCustomAppConfigActivityRN screen = openConfig();
        pickApp(screen, "Alarm");
        pickCell(screen, 1, 19); // heart_1_ic in the image tab
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("AppLauncherWidgetR", 0);
        assertEquals("custom", prefs.getString("appwidgetR_type_" + ID, null));
        assertEquals("heart_1_ic", prefs.getString("appwidgetR_icon_" + ID, null));
        assertTrue(icon(widget()).sameAs(AppLauncherWidgetProvider.renderDrawableBitmap(app, R.drawable.heart_1_ic, 77f)));
    }

    @Test
    public void withoutAnAppTheWidgetOpensItsConfigScreenAndSaveWaitsForAPick() {
        View widget = AppStart.updateWidget(AppLauncherWidgetProvider.class, ID, WidgetTaps.size(110, 110));
        Intent opened = WidgetTaps.tap(widget, R.id.widget_layout);
        assertEquals(WidgetCustomAppConfigActivityRN.class.getName(), opened.getComponent().getClassName());
        assertEquals(ID, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        WidgetCustomAppConfigActivityRN screen = openConfig();
        pickCell(screen, 0, 3);
        screen.findViewById(R.id.save_button).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(app.getSharedPreferences("AppLauncherWidgetR", 0).getAll().isEmpty());
    }

    @Test
    public void configScreenWithoutAWidgetIdClosesAtOnce() {
        WidgetCustomAppConfigActivityRN screen = Robolectric.buildActivity(WidgetCustomAppConfigActivityRN.class,
                new Intent(app, WidgetCustomAppConfigActivityRN.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(screen.installedApps);
    }

    @Test
    public void uninstalledAppLeavesTheWidgetWithoutATapAction() {
        app.getSharedPreferences("AppLauncherWidgetR", 0).edit()
                .putString("appwidgetR_app_" + ID, "com.example.gone").commit();
        View widget = AppStart.updateWidget(AppLauncherWidgetProvider.class, ID, WidgetTaps.size(110, 110));
        assertNull(WidgetTaps.tap(widget, R.id.widget_layout));
    }

    @Test
    public void resizeSizesTheTileAndIconFromTheNewOptions() {
        AppStart.updateWidget(AppLauncherWidgetProvider.class, ID, WidgetTaps.size(110, 110));

        // Short widget: sized by its width, capped at 200 dp; the icon is 70 % of that.
        View widget = optionsChanged(WidgetTaps.size(250, 100));
        assertEquals(px(200), widget.findViewById(R.id.widget_layout).getLayoutParams().width);
        assertEquals(px(140), widget.findViewById(R.id.widget_icon).getLayoutParams().height);
        assertEquals(px(140), icon(widget).getWidth());

        // Tall widget: sized by its smaller side.
        widget = optionsChanged(WidgetTaps.size(180, 160));
        assertEquals(px(160), widget.findViewById(R.id.widget_layout).getLayoutParams().height);
        assertEquals(px(112), widget.findViewById(R.id.widget_icon).getLayoutParams().width);
        assertEquals(px(112), icon(widget).getWidth());

        // A tiny widget keeps a 48 dp bitmap, however small its view.
        widget = optionsChanged(WidgetTaps.size(60, 60));
        assertEquals(px(42), widget.findViewById(R.id.widget_icon).getLayoutParams().width);
        assertEquals(px(48), icon(widget).getWidth());
    }

    @Test
    public void deletingTheWidgetForgetsItsChoiceOnly() {
        app.getSharedPreferences("AppLauncherWidgetR", 0).edit()
                .putString("appwidgetR_app_" + ID, "com.example.notes").putString("appwidgetR_icon_" + ID, "x")
                .putString("appwidgetR_type_" + ID, "emoji").putString("appwidgetR_background_" + ID, "glass")
                .putString("appwidgetR_app_" + (ID + 1), "com.example.alarm").commit();
        new AppLauncherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, AppLauncherWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("AppLauncherWidgetR", 0);
        assertEquals(java.util.Collections.singleton("appwidgetR_app_" + (ID + 1)), prefs.getAll().keySet());
    }
}
