package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalculator;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background screen: a grid of backgrounds, the choice stored per provider and widget id. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigActivityTest {

    private static final int ID = 11;
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
    }

    private Activity open(int id) throws InterruptedException {
        Intent intent = new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity screen = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        ConfigScreens.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.background_recycler_view)).getChildCount() > 0);
        return screen;
    }

    @Test
    public void choosingABackgroundStoresItForTheWidgetAndReturnsOk() throws Exception {
        ConfigScreens.placeWidget(app, OpenCalculator.class, ID, 40, 40);
        Activity screen = open(ID);
        RecyclerView grid = screen.findViewById(R.id.background_recycler_view);
        grid.getChildAt(3).performClick();
        ConfigScreens.idleUntilFinishing(screen);

        assertEquals(3, app.getSharedPreferences("WidgetBackgroundPrefs", 0)
                .getInt(OpenCalculator.class.getName() + "_background_" + ID, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ID, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withoutAWidgetIdTheScreenCloses() throws Exception {
        Activity screen = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(app, WidgetConfigActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
