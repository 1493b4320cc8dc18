package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.function.Consumer;

/** The contact, call and chat widgets: the chosen contact's name and photo, and their taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTaps.PartialUpdates.class)
public class ContactWidgetsTest {

    private static final int ID = 41;
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = app.getSharedPreferences("widget_prefs", 0);

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
    }

    /** A solid photo saved as a PNG file, as the contacts provider hands out photo URIs. */
    private String photo(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), "contact.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private void choose(String name, String phone, String photoUri) {
        prefs.edit().putString("contact_name_" + ID, name).putString("contact_phone_" + ID, phone)
                .putString("contact_photo_" + ID, photoUri).commit();
    }

    /** The avatar once the photo, decoded on its own thread, has reached the widget (bounded wait). */
    private Bitmap avatarPhoto() throws InterruptedException {
        return avatarPhoto(R.id.avatar_image);
    }

    private Bitmap avatarPhoto(int avatarId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
            Drawable avatar = ((ImageView) widget.findViewById(avatarId)).getDrawable();
            if (avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().getWidth() > 100) {
                return ((BitmapDrawable) avatar).getBitmap();
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Redraws through the given context as the screen-on refresh does, off the main thread, where
     * the main thread applies what the photo threads post while the views are still being built:
     * here at each package name lookup (the tap intents), once the threads started so far are done.
     */
    private void redrawWhileThePhotoLands(Consumer<Context> redraw) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        redraw.accept(new ContextWrapper(app) {
            boolean landing;

            @Override
            public String getPackageName() {
                if (!landing && Looper.myLooper() == Looper.getMainLooper()) {
                    landing = true;
                    for (Thread thread : Thread.getAllStackTraces().keySet()) {
                        try {
                            if (!before.contains(thread)) thread.join(2000);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    landing = false;
                }
                return super.getPackageName();
            }
        });
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap bitmapOf(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    private void installWhatsApp() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void contactWidgetShowsThePhotoAndItsButtonsCallMessageAndChat() throws Exception {
        choose("Ann Apple", "+1 (555) 0123", photo(Color.RED));
        installWhatsApp();
        View widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertEquals(View.GONE, widget.findViewById(R.id.avatar_profile_bg).getVisibility());
        // The name as the 180 dp widget draws it: 8 % of its side.
        assertTrue(bitmapOf(widget, R.id.name_textview).sameAs(TextBitmapCreatorML.createTextBitmap(app, "Ann Apple",
                180 * 0.08f, 64, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false, 0.01f, 7, 1)));
        Bitmap photo = avatarPhoto();
        assertNotNull("the contact photo never reached the widget", photo);
        assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        Intent call = WidgetTaps.tap(widget, R.id.call_icon);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+1 (555) 0123"), call.getData());
        Intent message = WidgetTaps.tap(widget, R.id.message_icon);
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals(Uri.parse("smsto:+1 (555) 0123"), message.getData());
        Intent chat = WidgetTaps.tap(widget, R.id.whatsapp_icon);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=+15550123"), chat.getData());
    }

    @Test
    public void aNumberWithAnExtensionReachesTheDialerAndMessagesWhole() {
        choose("Ann Apple", "+1 (555) 0123#45", null);
        View widget = AppStart.updateWidget(ContactWidgetProvider2.class, ID, WidgetTaps.size(180, 180));
        assertEquals("+1 (555) 0123#45", WidgetTaps.tap(widget, R.id.call_icon).getData().getSchemeSpecificPart());
        assertEquals("+1 (555) 0123#45", WidgetTaps.tap(widget, R.id.message_icon).getData().getSchemeSpecificPart());
    }

    @Test
    public void withoutWhatsAppTheChatButtonOpensItsStorePage() {
        choose("Ann Apple", "+1 (555) 0123", null);
        View widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), WidgetTaps.tap(widget, R.id.whatsapp_icon).getData());
    }

    @Test
    public void withoutAPhotoThePlaceholderShows() {
        choose("Ann Apple", "+1 (555) 0123", null);
        View widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.avatar_profile_bg).getVisibility());
        Drawable avatar = ((ImageView) widget.findViewById(R.id.avatar_image)).getDrawable();
        assertTrue(draw(avatar).sameAs(draw(app.getDrawable(R.drawable.ct_profile4))));
    }

    @Test
    public void withoutAContactTheButtonsAreDeadAndATapLeadsToTheSelectionScreen() {
        View widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertNull(WidgetTaps.tap(widget, R.id.call_icon));
        assertNull(WidgetTaps.tap(widget, R.id.whatsapp_icon));
        Intent opened = WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, R.id.root_view));
        assertEquals(ContactSelectionActivity4.class.getName(), opened.getComponent().getClassName());
        assertEquals(ID, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void grayscaleOptionGraysThePhoto() throws Exception {
        choose("Ann Apple", "+1 (555) 0123", photo(Color.rgb(200, 40, 40)));
        prefs.edit().putBoolean("contact_grayscale_" + ID, true).commit();
        AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        Bitmap photo = avatarPhoto();
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void aPhotoThatLandsBeforeTheViewsArePushedIsNotCoveredByThePlaceholder() throws Exception {
        String photo = photo(Color.RED);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppStart.updateWidget(ContactWidgetProvider3.class, ID, WidgetTaps.size(180, 180));
        choose("Ann Apple", "+1 (555) 0123", photo);
        redrawWhileThePhotoLands(context -> ContactWidgetProvider3.updateWidget(context, manager, ID, manager.getAppWidgetOptions(ID)));
        assertNotNull("the placeholder covered the photo", avatarPhoto());

        choose("Ann Apple", "+1 (555) 0123", null);
        AppStart.updateWidget(ContactWidgetProvider5.class, ID, WidgetTaps.size(180, 180));
        choose("Ann Apple", "+1 (555) 0123", photo);
        redrawWhileThePhotoLands(context -> ContactWidgetProvider5.updateAppWidget(context, manager, ID, manager.getAppWidgetOptions(ID)));
        assertNotNull("the placeholder covered the photo", avatarPhoto());

        AppStart.updateWidget(ContactWidgetProvider6.class, ID, WidgetTaps.size(180, 180));
        prefs.edit().putString("contact_photo_" + ID + "_2", photo).commit();
        redrawWhileThePhotoLands(context -> ContactWidgetProvider6.updateWidget(context, manager, ID, manager.getAppWidgetOptions(ID)));
        assertNotNull("the placeholder covered the photo", avatarPhoto(R.id.avatar_image2));
    }

    @Test
    public void opacityIsFlooredAtHalf() {
        prefs.edit().putInt("contact_opacity_" + ID, 20).commit();
        View widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertEquals(128, ((ImageView) widget.findViewById(R.id.avatar_profile_bg)).getImageAlpha());
        prefs.edit().putInt("contact_opacity_" + ID, 80).commit();
        widget = AppStart.updateWidget(ContactWidgetProvider4.class, ID, WidgetTaps.size(180, 180));
        assertEquals(204, ((ImageView) widget.findViewById(R.id.avatar_image)).getImageAlpha());
    }

    @Test
    public void deletingTheWidgetForgetsItsContact() {
        choose("Ann Apple", "+1 (555) 0123", "file:///photo.png");
        prefs.edit().putBoolean("contact_grayscale_" + ID, true).putInt("contact_opacity_" + ID, 70)
                .putString("contact_name_" + (ID + 1), "Bob Berry").commit();
        new ContactWidgetProvider4().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, ContactWidgetProvider4.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : prefs.getAll().keySet()) {
            assertFalse(key + " outlived the widget", key.endsWith("_" + ID));
        }
        assertEquals("Bob Berry", prefs.getString("contact_name_" + (ID + 1), null));
    }

    @Test
    public void telegramWidgetOpensTheChatByNumberOrUserName() {
        View widget = AppStart.updateWidget(TelegramChatOvalWidgetR.class, ID, WidgetTaps.size(180, 180));
        Intent pick = WidgetTaps.tap(widget, R.id.telegram_icon);
        assertEquals(TelegramChatOvalActivityR.class.getName(), pick.getComponent().getClassName());

        choose("Ann Apple", "+1 (555) 0123", null);
        widget = AppStart.updateWidget(TelegramChatOvalWidgetR.class, ID, WidgetTaps.size(180, 180));
        assertEquals(Uri.parse("market://details?id=org.telegram.messenger"),
                WidgetTaps.tap(widget, R.id.telegram_icon).getData());

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(app.getPackageManager()).installPackage(telegram);
        widget = AppStart.updateWidget(TelegramChatOvalWidgetR.class, ID, WidgetTaps.size(180, 180));
        assertEquals(Uri.parse("tg://resolve?phone=+15550123"), WidgetTaps.tap(widget, R.id.name_textview).getData());

        choose("Ann", "@ann_apple", null);
        widget = AppStart.updateWidget(TelegramChatOvalWidgetR.class, ID, WidgetTaps.size(180, 180));
        assertEquals(Uri.parse("tg://resolve?domain=ann_apple"), WidgetTaps.tap(widget, R.id.telegram_icon).getData());
    }
}
