/*
 * Renders a home-screen contact widget that shows a name, an avatar and call and message buttons
 * over a blurred wallpaper background. Each render starts in updateWidget, which reads the
 * per-widget contact keys from the "widget_prefs" file and the shared sizing and license values
 * from the default preferences, then builds the RemoteViews and pushes them through
 * WidgetCaptureUpdates. The photo is applied later by a background PhotoLoadTask, and
 * decodeSampledBitmap is a public helper that turns a photo Uri into a bitmap of a requested size.
 * onDeleted removes the same per-widget keys that updateWidget reads. refreshAllWidgets either
 * shows a hint view or starts a per-widget hint task, depending on the saved position and size.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.CommonUtils;
import unnamed.PhotoLoadTask;
import unnamed.StringFormatter;
import unnamed.WidgetCache;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class ContactWidgetProvider5R extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider. onDeleted empties it completely, not only the
     * entries of the deleted widgets.
     */
    public static final WidgetCache bitmapCache;

    static {
        // maxMemory is in bytes, so dividing by 1024 gives KiB. A quarter of that becomes the
        // cache size; for example, a 256 MiB heap gives 262144 KiB, so the size is 65536.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        bitmapCache = new WidgetCache(cacheSize, 5);
    }

    /**
     * Builds the tap action for the widget body. The tap opens the configure screen in reconfigure
     * mode and carries the contact picker intent as the "single_tap_action" extra, along with its
     * label.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        Intent selectIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, ContactSelectionActivity5R.class, "appWidgetId");
        // A data Uri that is unique per widget stops the picker intents of different widgets from
        // comparing as equal, so one widget's nested intent does not replace another's.
        selectIntent.setData(Uri.parse("contact5rselect://widget/" + appWidgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");

        // The pending intent is created mutable with FLAG_UPDATE_CURRENT, so a later call for the
        // same request code refreshes the extras already stored.
        return WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.tapRequestCode("contact5rglass://widget/", appWidgetId, configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000),
                configIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the color unchanged when it is 0 or when the alpha argument is 60 or below.
     * Otherwise red and green are scaled to 40 percent and the helper builds the result from blue,
     * the same factor, the original alpha and the scaled channels. For example, red 100 and green
     * 150 become 40 and 60.
     */
    public static int dimColor(int color, int alpha) {
        if (color == 0 || alpha <= 60) return color;
        float factor = 0.40f;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        return WidgetUtils.argbScaledBlue(Color.blue(color), factor, a, r, g);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checking service before drawing, and only if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider5R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        // The widget is redrawn with the new size options before the resize is scheduled, so the
        // scheduled work runs after this render.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidgetProvider5R");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Every key removed here is one that updateWidget reads. Once a widget is deleted, a
        // reused id would fall back to the defaults.
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", 0);
        int count = appWidgetIds.length;
        for (int index = 0; index < count; ) {
            int appWidgetId = appWidgetIds[index];
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
            // The helper removes the grayscale and opacity keys and returns the next index, so the
            // loop advances only through this return value.
            index = CommonUtils.removePairAndAdvance("contact_grayscale_", appWidgetId, editor, "contact_opacity_", appWidgetId, index, 1);
        }
        editor.apply();
        bitmapCache.evictAll();
    }

    public static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle options) {

        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // With no stored name, the placeholder text is drawn as the name. A missing phone number
        // means the call and message buttons get no click action, and a missing photo Uri keeps
        // the default profile background visible.
        String contactName = WidgetUtils.getPrefString("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String contactPhone = WidgetUtils.getPrefString("contact_phone_", appWidgetId, prefs, null);
        String contactPhotoUri = WidgetUtils.getPrefString("contact_photo_", appWidgetId, prefs, null);
        int opacityPercentage = WidgetHelpers.getPrefInt("contact_opacity_", appWidgetId, prefs, 100);
        // Opacity percentages below 50 are raised to 50 before the helper converts them against
        // 100 and 255. The result is applied as the image alpha of the avatar and its background.
        int opacity = WidgetHelpers.percentToRange((opacityPercentage < 50) ? 50 : opacityPercentage, 100.0f, 255.0f);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These defaults apply only when the preference is absent: a 145 dp height threshold and a
        // 200 dp width cap, both used in the sizing below.
        int height = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int width = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        // The license flag is stored in the default preferences under this class's name. When it
        // is false, the unlicensed layout is used, and tapping it opens the license recovery
        // intent.
        boolean isLicensed = defaultPrefs.getBoolean("ContactWidgetProvider5R", false);
        RemoteViews views;
        if (isLicensed == false) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider5_r);
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                final int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The loaded bitmap is copied into a mutable bitmap before drawing, so the
                    // tint never touches the bitmap that was loaded.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    android.graphics.Paint tintPaint = WidgetHelpers.colorPaint(darkLightColor);
                    // SRC_ATOP paints only where the bitmap already has pixels. Fully transparent
                    // areas of the blurred image stay transparent after tinting.
                    tintPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(tintPaint);
                }
                views.setImageViewBitmap(R.id.background_image, bitmap);
                final int tintColor = blurConfig.getTintColor();
                // A tint color of 0 means no color filter is set on the background.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            BlurConfig iconConfig = BlurConfig.load(context);
            int iconColor = iconConfig.getIconTintColor();
            // The call icon, the message icon and the avatar get the dimmed color, while the other
            // views get the raw icon tint color.
            views.setInt(R.id.call_icon, "setColorFilter", dimColor(iconColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.message_icon, "setColorFilter", dimColor(iconColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.name_textview, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_image, "setColorFilter", dimColor(iconColor, iconConfig.iconTintAlpha));
            views.setInt(R.id.call_icon2, "setColorFilter",iconColor);
            views.setInt(R.id.message_icon2, "setColorFilter", iconColor);
            views.setInt(R.id.ring_bg, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", opacity);
            views.setInt(R.id.avatar_image, "setImageAlpha", opacity);
        }

        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // The profile background shows only while no photo Uri is stored. The photo itself arrives
        // later from PhotoLoadTask.
        views.setViewVisibility(R.id.avatar_profile_bg, contactPhotoUri == null ? View.VISIBLE : View.GONE);
        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile5);

        int responsiveHeightDp =
                ResponsiveHeights.heightDp(context, appWidgetId, ContactWidgetProvider5R.class.getName());
        if (responsiveHeightDp > 0) {
            views.setViewLayoutHeight(R.id.root_view, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // -1 in pixel units is the MATCH_PARENT value, so without a stored responsive height
            // the root fills the widget height.
            views.setViewLayoutHeight(R.id.root_view, -1f, TypedValue.COMPLEX_UNIT_PX);
        }

        if (options != null) {
            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets are capped by the preferred maximum width, and taller ones by their
            // smaller side. For example, 250x120 dp with the 145 threshold gives min(250, 200) =
            // 200, while 180x160 dp gives 160.
            int effectiveWidthDp = (widgetHeight < height) ? Math.min(widgetWidth, width) : Math.min(widgetWidth, widgetHeight);
            // A stored responsive height caps the size further. For example, an effective width of
            // 200 with a responsive height of 150 gives a target of 150 and a scaleFactor of 0.75.
            int targetWidthDp = (responsiveHeightDp > 0) ? Math.min(effectiveWidthDp, responsiveHeightDp) : effectiveWidthDp;

            float scaleFactor = 1.0f;
            if (effectiveWidthDp > 0) {
                scaleFactor = Math.min(1.0f, targetWidthDp / (float) effectiveWidthDp);
            }

            // Every size below is a fixed fraction of the target. At 150 dp, the avatar is about
            // 47 dp, each icon is 33 dp with 18 dp margins, the ring is 55.5 dp and the font is
            // 10.5 dp.
            float sizeDp = targetWidthDp;
            float avatarWidthDp = sizeDp * 0.315f;
            float iconWidthDp = sizeDp * 0.220f;
            float iconMarginDp = sizeDp * 0.120f;
            views.setViewLayoutWidth(R.id.avatar_image_bg, avatarWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.avatar_image_bg, avatarWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            float ringwidth = sizeDp * 0.37f;
            views.setViewLayoutWidth(R.id.ring_bg, ringwidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ring_bg, ringwidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.avatar_image_bg, RemoteViews.MARGIN_TOP, sizeDp * 0.143f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ring_bg2, RemoteViews.MARGIN_TOP, sizeDp * 0.115f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.call_icon_bg, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.call_icon_bg, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.call_icon2, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.call_icon2, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_icon_bg, RemoteViews.MARGIN_END, iconMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_icon_bg, RemoteViews.MARGIN_BOTTOM, iconMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp_icon, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp_icon, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.message_icon2, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.message_icon2, iconWidthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.whatsapp_icon, RemoteViews.MARGIN_START, iconMarginDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.whatsapp_icon, RemoteViews.MARGIN_BOTTOM, iconMarginDp, TypedValue.COMPLEX_UNIT_DIP);

            float textFontSizeDp = sizeDp * 0.07f;
            String displayName = contactName;
            // Names longer than 13 characters are cut to their first 13 characters plus "..". An
            // 18-character name therefore becomes 15 characters.
            if (displayName.length() > 13) {
                displayName = displayName.substring(0, 13) + "..";
            }
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context, displayName, textFontSizeDp, 64, android.view.Gravity.CENTER, false);
            // Cropping is attempted only when the layout was shrunk, meaning scaleFactor is
            // strictly between 0 and 1. At full size the text bitmap is used as created.
            if (nameBitmap != null && scaleFactor < 1.0f && scaleFactor > 0) {
                int bitmapWidth = nameBitmap.getWidth();
                int bitmapHeight = nameBitmap.getHeight();
                if (bitmapWidth > 0 && bitmapHeight > 2) {
                    // Smaller of the fully transparent row counts above and below the text
                    int transparentRows = 0;
                    if (nameBitmap.hasAlpha()) {
                        try {
                            int[] row = new int[bitmapWidth];
                            int top = 0;
                            while (top < bitmapHeight) {
                                nameBitmap.getPixels(row, 0, bitmapWidth, 0, top, bitmapWidth, 1);
                                boolean clear = true;
                                for (int pixel : row) {
                                    // Shifting the ARGB int right by 24 leaves only the alpha
                                    // byte. A row counts as clear only if every pixel in it has
                                    // alpha 0.
                                    if (pixel >>> 24 != 0) {
                                        clear = false;
                                        break;
                                    }
                                }
                                if (!clear) {
                                    break;
                                }
                                top++;
                            }
                            // If every row is clear, top equals the height, the scan ends here and
                            // transparentRows stays 0, so nothing is cropped.
                            if (top < bitmapHeight) {
                                int bottom = 0;
                                // The bound stops the bottom scan before it reaches the first
                                // visible row found from the top, so the two counts cannot
                                // overlap.
                                while (bottom < bitmapHeight - top - 1) {
                                    nameBitmap.getPixels(row, 0, bitmapWidth, 0, bitmapHeight - 1 - bottom, bitmapWidth, 1);
                                    boolean clear = true;
                                    for (int pixel : row) {
                                        if (pixel >>> 24 != 0) {
                                            clear = false;
                                            break;
                                        }
                                    }
                                    if (!clear) {
                                        break;
                                    }
                                    bottom++;
                                }
                                // Taking the smaller count lets an equal amount be removed from
                                // each edge, which keeps the text vertically centred.
                                transparentRows = Math.min(top, bottom);
                            }
                        } catch (Exception pixelException) {
                            // leave the bitmap uncropped
                        }
                    }
                    if (transparentRows > 0) {
                        int offset = CommonUtils.scaledInset(1.0f, scaleFactor, transparentRows);

                        if (offset > 0) {
                            // The same offset is cut from the top and the bottom. A crop that
                            // would leave no rows is skipped.
                            int newHeight = bitmapHeight - offset * 2;
                            if (newHeight >= 1) {
                                try {
                                    Bitmap croppedBitmap = Bitmap.createBitmap(nameBitmap, 0, offset, bitmapWidth, newHeight);
                                    // The original density is copied, so the cropped bitmap is
                                    // scaled the same way as the uncropped text would be.
                                    croppedBitmap.setDensity(nameBitmap.getDensity());
                                    nameBitmap = croppedBitmap;
                                } catch (Exception bitmapException) {
                                }
                            }
                        }
                    }
                }
            }
            views.setImageViewBitmap(R.id.name_textview, nameBitmap);
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_TOP, sizeDp * 0.155f, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            WidgetHelpers.logWithId(
                    appWidgetId, "Options is null for ID: ", "ContactWidgetProvider5R");
        }

        PendingIntent rootTapPendingIntent = createTapPendingIntent(appWidgetId, context);
        views.setOnClickPendingIntent(R.id.root_view, rootTapPendingIntent);
        // The body, the avatar and the name all share one pending intent, so tapping any of them
        // opens the same reconfigure flow.
        views.setOnClickPendingIntent(R.id.avatar_image_bg, rootTapPendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, rootTapPendingIntent);

        if (contactPhone != null) {
            // In a Uri, '#' begins the fragment, so it is encoded as %23 to keep it as part of the
            // dialled number.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The call intent uses the widget id as its request code, and the message intent uses
            // id + 100, so each widget's two actions are registered separately.
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);

            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent messagePendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId + 100,
                    messageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.message_icon, messagePendingIntent);
        }

        // The views are pushed before the photo thread starts, so the widget first shows the
        // default avatar.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        if (contactPhotoUri != null) {
            new Thread(new PhotoLoadTask(appWidgetId, 5, appWidgetManager, context, contactPhotoUri))
                    .start();
        }
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
     * power-of-two sample size. The result is then scaled to exactly reqWidth by reqHeight, which
     * can change the aspect ratio. It returns null if a stream cannot be opened, and logs and
     * returns null on any exception.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri photoUri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            java.io.InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
            if (inputStream == null) return null;
            try {
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            // Sampling aims at twice the requested size, so some detail remains before the final
            // scale.
            int reqW = reqWidth * 2;
            int reqH = reqHeight * 2;
            int inSampleSize = 1;
            if (options.outHeight > reqH || options.outWidth > reqW) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;
                // Trace for a 4000x3000 photo with reqW and reqH of 400: the halves are 2000x1500,
                // and the loop goes 1, 2, 4, stopping when 1500/4 = 375 < 400. The step after the
                // loop halves this back to 2, so the decode is 2000x1500.
                while ((halfHeight / inSampleSize) >= reqH && (halfWidth / inSampleSize) >= reqW) {
                    inSampleSize *= 2;
                }
                if (inSampleSize > 1) inSampleSize /= 2;
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            // The first decode consumed the stream, so a new stream is opened for the real decode.
            inputStream = context.getContentResolver().openInputStream(photoUri);
            if (inputStream == null) return null;
            Bitmap result;
            try {
                result = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            if (result != null && (result.getWidth() != reqWidth || result.getHeight() != reqHeight)) {
                Bitmap scaledResult = Bitmap.createScaledBitmap(result, reqWidth, reqHeight, true);
                // The unscaled bitmap is recycled only when createScaledBitmap returned a
                // different object. Otherwise the returned bitmap would be recycled.
                if (result != scaledResult) result.recycle();
                return scaledResult;
            }
            return result;
        } catch (Exception e) {
            android.util.Log.e("ContactWidgetProvider5R", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * For each widget of this provider, reads the position and size saved by the configure screen.
     * A negative position or a non-positive size shows the hint view; otherwise a hint task starts
     * on its own thread.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, ContactWidgetProvider5R.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                final android.content.Context appContext = context.getApplicationContext();
                if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                    // The hint view hides the contact content and shows the hint text, which opens
                    // the same reconfigure flow as the widget body.
                    RemoteViews failView = new RemoteViews(appContext.getPackageName(), R.layout.contact_widget_provider5_r);
                    failView.setViewVisibility(R.id.widget_container, View.GONE);
                    failView.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    failView.setOnClickPendingIntent(R.id.contact_hint_text, createTapPendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, failView);
                    continue;
                }
                // Each widget gets its own named HandlerThread. The thread is passed to the task
                // along with the saved values, and the width and height are truncated to int.
                android.os.HandlerThread hintThread =
                        new android.os.HandlerThread(StringFormatter.concat("Contact5RHintBlur-", appWidgetId));
                hintThread.start();
                new android.os.Handler(hintThread.getLooper())
                        .post(new WidgetHintTask2(appContext, x, y, (int) width, (int) height, appWidgetId, hintThread, 11));
            }
        }
    }
}
