package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.ContactsStandIn;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.creative.CallWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The contact selection screens: the list from the contacts provider, search, the saved choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTaps.PartialUpdates.class)
public class ContactSelectionTest {

    private static final int ID = 51;
    private static final String ANN_PHOTO = "file:///data/contacts/ann.png";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = app.getSharedPreferences("widget_prefs", 0);

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        ContactsStandIn.install()
                .add(7, "Zed Zulu", "+1 555 0100", null)
                .add(3, "Ann Apple", "+1 (555) 0123", ANN_PHOTO)
                .add(5, "Bob Berry", "0123 999", null);
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
    }

    /** The list, once the background load has handed it to the screen (bounded wait). */
    private static RecyclerView list(Activity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** The first line (the name) of every row the list shows. */
    private static String[] names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(AppStart.texts(list.getChildAt(i)).split("\n")[0]);
        }
        return names.toArray(new String[0]);
    }

    /** Types the query into the screen's search box; filtering runs on the filter's own thread. */
    private static String[] search(Activity screen, RecyclerView list, String query) throws InterruptedException {
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(query, false);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names(list);
    }

    @Test
    public void screenListsSortedContactsFiltersThemAndSavesTheChoiceForTheWidget() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        ContactSelectionActivity4 screen = open(ContactSelectionActivity4.class);
        RecyclerView list = list(screen);

        assertArrayEquals(new String[]{"Ann Apple", "Bob Berry", "Zed Zulu"}, names(list));
        // The name is searched first, then the number.
        assertArrayEquals(new String[]{"Ann Apple"}, search(screen, list, "AN"));
        assertArrayEquals(new String[]{"Ann Apple", "Bob Berry"}, search(screen, list, "0123"));
        assertArrayEquals(new String[]{"Ann Apple", "Bob Berry", "Zed Zulu"}, search(screen, list, ""));

        search(screen, list, "ann");
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann Apple", prefs.getString("contact_name_" + ID, null));
        assertEquals("+1 (555) 0123", prefs.getString("contact_phone_" + ID, null));
        assertEquals(ANN_PHOTO, prefs.getString("contact_photo_" + ID, null));
        assertEquals(3, prefs.getLong("contact_id_" + ID, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ID, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
        // The widget was redrawn for the choice: its call button dials the number.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals(Uri.parse("tel:+1 (555) 0123"), WidgetTaps.tap(widget, R.id.call_icon).getData());
    }

    @Test
    public void withoutPermissionTheScreenAsksAndStaysEmptyAndADenialClosesIt() throws Exception {
        ContactSelectionActivity4 screen = open(ContactSelectionActivity4.class);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter());

        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void grantingThePermissionLoadsTheList() throws Exception {
        ContactSelectionActivity4 screen = open(ContactSelectionActivity4.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{"Ann Apple", "Bob Berry", "Zed Zulu"}, names(list(screen)));
    }

    @Test
    public void screenWithoutAWidgetIdClosesWithoutAsking() {
        ContactSelectionActivity4 screen = Robolectric.buildActivity(ContactSelectionActivity4.class,
                new Intent(app, ContactSelectionActivity4.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void callPickerSearchesNamesOnlyAndItsChoiceDialsFromTheCallWidget() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppStart.updateWidget(CallWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        ContactSelectionActivityCall screen = open(ContactSelectionActivityCall.class);
        RecyclerView list = list(screen);

        assertArrayEquals(new String[]{"Ann Apple", "Bob Berry", "Zed Zulu"}, names(list));
        assertArrayEquals(new String[0], search(screen, list, "0123"));
        assertArrayEquals(new String[]{"Zed Zulu"}, search(screen, list, "zu"));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Zed Zulu", prefs.getString("contact_name_" + ID, null));
        assertEquals("+1 555 0100", prefs.getString("contact_phone_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        Intent dial = WidgetTaps.tap(widget, R.id.name_textview);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+1 555 0100"), dial.getData());
    }

    @Test
    public void slotScreenSavesAContactWithItsActionForTheChosenSlot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppStart.updateWidget(ContactWidgetProviderR.class, ID, WidgetTaps.size(250, 180));
        ContactPhotoActivity4 screen = open(ContactPhotoActivity4.class);
        RecyclerView list = list(screen);

        screen.findViewById(R.id.slot2_row).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.picker_container).getVisibility());
        ((ChipGroup) screen.findViewById(R.id.action_chip_group)).check(R.id.chip_message);
        search(screen, list, "bob");
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bob Berry", prefs.getString("contact_name_" + ID + "_2", null));
        assertEquals("sms", prefs.getString("contact_action_" + ID + "_2", null));
        assertNull(prefs.getString("contact_name_" + ID + "_1", null));
        // Back on the slot list, which shows the choice; the widget's slot 2 now sends a message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.slot_list_container).getVisibility());
        assertEquals("Bob Berry  \u00b7  Message", ((TextView) screen.findViewById(R.id.slot2_subtitle)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        Intent message = WidgetTaps.tap(widget, R.id.avatar_image2);
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals(Uri.parse("smsto:0123 999"), message.getData());
        // An empty slot opens this screen again.
        assertEquals(ContactPhotoActivity4.class.getName(),
                WidgetTaps.tap(widget, R.id.avatar_image1).getComponent().getClassName());
    }

    @Test
    public void imageOptionsSaveGrayscaleAndOpacityAndRedrawTheWidget() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        ContactSelectionActivity4 screen = open(ContactSelectionActivity4.class);
        screen.findViewById(R.id.edit_icon).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());

        ((CompoundButton) options.findViewById(R.id.switch_grayscale)).setChecked(true);
        Slider opacity = options.findViewById(R.id.slider_opacity);
        opacity.setValue(70);
        assertEquals("70%", ((TextView) options.findViewById(R.id.opacity_value)).getText().toString());
        assertTrue(prefs.getBoolean("contact_grayscale_" + ID, false));
        assertEquals(70, prefs.getInt("contact_opacity_" + ID, 0));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals(179, ((ImageView) widget.findViewById(R.id.avatar_image)).getImageAlpha());
    }
}
