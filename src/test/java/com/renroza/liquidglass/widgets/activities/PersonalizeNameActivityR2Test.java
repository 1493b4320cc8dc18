package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The name screen: edits the text a name widget shows, stored per widget id. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeNameActivityR2Test {

    private static final int ID = 7;
    private Application app;
    private ComponentName provider;
    private SharedPreferences names;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        provider = ConfigScreens.placeWidget(app, NameWidgetRWithAppLauncher.class, ID, 250, 110);
        names = app.getSharedPreferences("NameWidgetPrefs", 0);
    }

    private Activity open(int id) {
        Intent intent = new Intent(app, PersonalizeNameActivityR2.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(PersonalizeNameActivityR2.class, intent).setup().get();
    }

    private static EditText field(Activity activity) {
        return activity.findViewById(R.id.name_edit_text);
    }

    @Test
    public void savingStoresTheNameUnderTheIdAndReturnsOk() {
        Activity screen = open(ID);
        assertEquals("Your Name", field(screen).getText().toString());
        field(screen).setText("  Ada  ");
        screen.findViewById(R.id.save_button).performClick();

        assertEquals("Ada", names.getString("nametext_" + ID, null));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ID, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse("the widget is redrawn", ConfigScreens.updatesFor(app, provider, ID).isEmpty());

        assertEquals("the saved name shows next time", "Ada", field(open(ID)).getText().toString());
    }

    @Test
    public void aBlankNameIsSavedAsTheDefaultText() {
        names.edit().putString("nametext_" + ID, "Ada").commit();
        Activity screen = open(ID);
        field(screen).setText("   ");
        screen.findViewById(R.id.save_button).performClick();

        assertEquals("Your Name", names.getString("nametext_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutAWidgetIdTheScreenCloses() {
        Activity screen = open(AppWidgetManager.INVALID_APPWIDGET_ID);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void editShapeOpensTheGlassSettings() {
        Activity screen = open(ID);
        screen.findViewById(R.id.edit_shape_button).performClick();
        assertEquals(BlurConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
