package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ImageViewHolder;

/**
 * The photo screens: a picked photo goes through uCrop, comes back cropped and is saved for the
 * widget id; the strip of photos can be reordered and thinned before saving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {

    private static final int ID = 52;
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
    }

    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), type)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String png(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Answers the gallery picker that the screen opened with one picked photo. */
    private static ShadowActivity.IntentForResult pickPhoto(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertNotNull("the gallery picker opens", picker);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent target = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertNotNull("the picked photo goes to uCrop", crop);
        return crop;
    }

    /** Hands uCrop's result back: the cropped file written where uCrop was told to write it. */
    private void cropDone(Activity activity, ShadowActivity.IntentForResult crop, int color) throws IOException {
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(output.getPath()), color);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    private List<String> savedList() {
        String json = app.getSharedPreferences("WidgetPrefsc", 0).getString("imagesc_list_" + ID, null);
        assertNotNull("the photo list is saved", json);
        return Arrays.asList(new Gson().fromJson(json, String[].class));
    }

    @Test
    public void aPickedPhotoIsCroppedAndSavedForTheWidget() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, new ComponentName(app, PhotoCustom.class));
        PhotoActivityCircle activity = start(PhotoActivityCircle.class);
        assertFalse(activity.saveButton.isEnabled());

        activity.findViewById(R.id.selectButton).performClick();
        ShadowActivity.IntentForResult crop = pickPhoto(activity);
        assertEquals(new ComponentName(app, UCropActivity.class), crop.intent.getComponent());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(PICKED, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        cropDone(activity, crop, Color.MAGENTA);
        AppStart.await(() -> activity.imagePaths.size() == 1);
        assertTrue(activity.saveButton.isEnabled());

        activity.saveButton.performClick();
        AppStart.await(activity::isFinishing);

        List<String> saved = savedList();
        assertEquals(1, saved.size());
        // (Robolectric's MediaStore hands back a blank picture for the crop, so only the saved
        // file itself is checked, not its colours.)
        assertTrue(saved.get(0).startsWith(app.getFilesDir().getPath()));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved.get(0)));
        assertEquals(saved.get(0), app.getSharedPreferences("WidgetPrefsc", 0).getString("imagec_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        boolean widgetUpdated = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction())
                    && new ComponentName(app, PhotoCustom.class).equals(broadcast.getComponent());
        }
        assertTrue("the placed widgets are redrawn", widgetUpdated);
    }

    @Test
    public void photosMovedAndRemovedInTheStripAreSavedInTheirNewOrder() throws Exception {
        String a = png(new File(app.getFilesDir(), "a.png"), Color.RED);
        String b = png(new File(app.getFilesDir(), "b.png"), Color.GREEN);
        String c = png(new File(app.getFilesDir(), "c.png"), Color.BLUE);
        app.getSharedPreferences("WidgetPrefsc", 0).edit()
                .putString("imagesc_list_" + ID, new Gson().toJson(Arrays.asList(a, b, c))).commit();
        PhotoActivityCircle activity = start(PhotoActivityCircle.class);
        RecyclerView strip = activity.findViewById(R.id.imagesRecyclerView);
        assertEquals(3, strip.getAdapter().getItemCount());

        // A long-press drag of the first photo onto the third, through the touch helper the screen attached.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(strip.getItemDecorationAt(0), "mCallback");
        drag.onMove(strip, strip.findViewHolderForAdapterPosition(0), strip.findViewHolderForAdapterPosition(2));
        drag.clearView(strip, strip.findViewHolderForAdapterPosition(2));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Now b, c, a: the delete button of the middle row removes c.
        ((ImageViewHolder) strip.findViewHolderForAdapterPosition(1)).deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.saveButton.performClick();
        AppStart.await(activity::isFinishing);
        assertEquals(Arrays.asList(b, a), savedList());
    }

    @Test
    public void aFailedOrCancelledStepAddsNothing() throws Exception {
        PhotoActivityCircle activity = start(PhotoActivityCircle.class);

        activity.findViewById(R.id.selectButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a cancelled pick opens no crop", shadowOf(activity).getNextStartedActivityForResult());

        // uCrop comes back with an error.
        activity.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("bad image")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image cropping failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.imagePaths.isEmpty());
        assertFalse(activity.saveButton.isEnabled());

        activity.saveButton.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void thePhotoLoveScreenSavesEachSlotsCropUnderItsKey() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, new ComponentName(app, PhotoLoveSquare.class));
        PhotoLoveActivity activity = start(PhotoLoveActivity.class);
        activity.saveButton.performClick();
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.selectButton2).performClick();
        cropDone(activity, pickPhoto(activity), Color.CYAN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.saveButton.isEnabled());

        activity.saveButton.performClick();
        AppStart.await(activity::isFinishing);

        String slot2 = app.getSharedPreferences("WidgetPrefss", 0).getString("image2_" + ID, null);
        assertNotNull(slot2);
        assertTrue(slot2.startsWith(app.getFilesDir().getPath()));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(slot2));
        assertNull(app.getSharedPreferences("WidgetPrefss", 0).getString("image1_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
