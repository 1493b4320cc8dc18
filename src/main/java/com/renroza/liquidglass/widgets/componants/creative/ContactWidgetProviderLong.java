/*
 * Renders a home-screen contact card widget: a blurred wallpaper background, a tinted avatar, the
 * contact's name drawn as a bitmap, and call and message buttons, with a tap elsewhere opening a
 * configure screen that can lead to contact selection. The framework callbacks onUpdate and
 * onAppWidgetOptionsChanged both funnel into updateWidget, which reads per-widget settings keyed
 * by the widget id, builds one RemoteViews, and pushes it before any contact photo is loaded on a
 * separate thread. updateAllWidgets re-renders every instance in its "no contact" hint state.
 * onDeleted removes the per-widget keys and empties the shared static thumbnail cache.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.PhotoLoadTask;
import unnamed.StringFormatter;
import unnamed.WidgetCache;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class ContactWidgetProviderLong extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget and cleared as a whole in onDeleted.
     */
    public static final WidgetCache thumbnailCache;

    static {
        // Cache sized to a quarter of the max heap, in KB
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // maxMemory is in KB, so a 256 MB heap gives 262144 KB and a cache size of 65536.
        int cacheSize = maxMemory / 4;
        thumbnailCache = new WidgetCache(cacheSize, 8);
    }

    /**
     * Switches the layout to its hint state by hiding the contact row, avatar and both action
     * icons and showing only the hint text; updateWidget reverses exactly these visibilities.
     */
    public static void showHint(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.top_contact, View.GONE);
        remoteViews.setViewVisibility(R.id.avatar_image_bg, View.GONE);
        remoteViews.setViewVisibility(R.id.call_icon, View.GONE);
        remoteViews.setViewVisibility(R.id.message_icon, View.GONE);
        remoteViews.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action shared by the hint text and the contact card: it opens
     * WidgetConfigureActivity in reconfigure mode and hands it the contact-selection intent as the
     * "single_tap_action" extra, labelled "Select Contact".
     */
    public static PendingIntent createSelectPendingIntent(int widgetId, Context context) {
        // Create an intent to open the contact selection activity
        Intent selectContactIntent = WidgetUtils.createWidgetIntent(widgetId, context, ContactSelectionActivityLong.class, "appWidgetId");
        // The per-widget data URI makes the selection intents of different widgets differ under
        // Intent equality, so one widget's nested intent cannot stand in for another's.
        selectContactIntent.setData(Uri.parse("contactlongselect://widget/" + widgetId));
        selectContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create an intent to open the widget configure activity
        Intent configureIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", selectContactIntent);
        configureIntent.putExtra("action_label", "Select Contact");

        // Create a pending intent with the appropriate flags and data
        return WidgetTapIntents.getActivity(context, WidgetHelpers.setIntentDataAndFlags("contactlongglass://widget/", widgetId, configureIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, widgetId, 500000), configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    }

    /**
     * Returns a bitmap of exactly width x height decoded from the content URI, or null if a stream
     * cannot be opened, decoding fails, or anything throws. The stream is opened twice: once to
     * read bounds and once to decode.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri imageUri, int width, int height) {
        try {
            // First, decode only the bounds to know the image dimensions
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            InputStream is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) return null;
            try {
                BitmapFactory.decodeStream(is, null, boundsOptions);
            } finally {
                is.close();
            }

            // Calculate inSampleSize to sample down the bitmap efficiently,
            // keeping the image larger than twice the requested size
            int reqWidth = width * 2;
            int reqHeight = height * 2;
            int inSampleSize = 1;

            int imageHeight = boundsOptions.outHeight;
            int imageWidth = boundsOptions.outWidth;

            if (imageHeight > reqHeight || imageWidth > reqWidth) {
                final int halfHeight = imageHeight / 2;
                final int halfWidth = imageWidth / 2;

                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
                // Steps back one power of two, so the example decodes at inSampleSize 4 (about
                // 1000x750) instead of 8, which would fall below the 400x300 target.
                if (inSampleSize > 1) inSampleSize /= 2;
            }

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Mutable ARGB_8888 output keeps the full alpha channel available to later drawing.
            decodeOptions.inMutable = true; 

            is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) return null;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
            } finally {
                is.close();
            }

            // Scale to the exact requested size
            if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // The sampled decode is recycled only when a separate scaled copy was made, so the
                // returned bitmap is never one that was recycled.
                if (bitmap != scaled) {
                    bitmap.recycle();
                }
                return scaled;
            }

            return bitmap;
        } catch (Exception e) {
            Log.e("ContactWidgetProviderLong", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Returns the colour unchanged when it is 0 or the tint alpha is 60 or below; otherwise it
     * keeps the colour's own alpha, scales red and green by 0.40 (red 200 becomes 80, green 100
     * becomes 40), and passes blue, the factor, alpha and the scaled channels to
     * argbWithScaledBlue, which assembles the result.
     */
    public static int darkenColor(int color, int alpha) {
        // Transparent colors and low tint alpha are returned as is.
        if (color == 0 || alpha <= 60) {
            return color;
        }

        int a = Color.alpha(color);
        float factor = 0.40f;

        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);

        return WidgetUtils.argbWithScaledBlue(Color.blue(color), factor, a, r, g);

    }

    /**
     * Re-renders every placed instance of this widget in its hint state, choosing a background or
     * an immediate path for each one from its saved placement.
     */
    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ContactWidgetProviderLong.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int top = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // The background path needs a saved origin with both coordinates at or above zero
                // and a width and height that are not zero or negative; any other widget gets the
                // plain hint layout at once.
                if (left >= 0 && top >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Render the hint on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ContactLongHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask2(appContext, left, top, (int) width, (int) height, appWidgetId, thread, 14));
                } else {
                    // No background is set on this path, so the hint shows over the layout's
                    // default look.
                    RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(),
                            R.layout.contact_widget_provider_long);
                    showHint(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.contact_hint_text, createSelectPendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
                }
            }
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget. Layout sizing and the name bitmap
     * are applied only when newOptions is non-null; click actions, the update itself and the photo
     * load always follow.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Load widget preferences
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // All per-widget settings live in "widget_prefs" under a key prefix plus the widget id.
        // The same keys are removed in onDeleted.
        String contactName = WidgetUtils.getIndexedString("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String contactPhone = WidgetUtils.getIndexedString("contact_phone_", appWidgetId, prefs, null);
        String photoUri = WidgetUtils.getIndexedString("contact_photo_", appWidgetId, prefs, null);
        int opacity = WidgetHelpers.getIndexedInt("contact_opacity_", appWidgetId, prefs, 100);

        // Opacity is floored at 50 before scaling, so a saved 30 is treated as 50 and the avatar
        // never goes below that level.
        int lowerOpacity = opacity;
        if (lowerOpacity < 50) lowerOpacity = 50;
        int alpha = WidgetHelpers.roundScaled(lowerOpacity, 100.0f, 255.0f);

        RemoteViews remoteViews;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is keyed by this class's simple name. When it is false, the unlicensed layout
        // replaces the whole card and its tap opens the license recovery intent.
        boolean isEnabled = sharedPref.getBoolean("ContactWidgetProviderLong", false);

        if (!isEnabled) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider_long);

            // Load background image
            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (backgroundBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLightColor = cfg.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas needs a mutable bitmap, so drawing happens on a mutable copy.
                    // SRC_ATOP lays the colour only over pixels already present, keeping the
                    // blur's transparent areas transparent.
                    backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas backgroundCanvas = new Canvas(backgroundBitmap);
                    Paint backgroundPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    backgroundCanvas.drawPaint(backgroundPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                int alphaColor = cfg.getTintColor();
                if (alphaColor != 0) {
                    // ImageView.setColorFilter(int) applies the tint in SRC_ATOP mode at draw
                    // time, on top of any colour already baked in above.
                    remoteViews.setInt(R.id.background_image, "setColorFilter", alphaColor);
                }
            }

            // Undoes showHint so a widget that was in the hint state shows the contact card again.
            remoteViews.setViewVisibility(R.id.contact_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.top_contact, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.avatar_image_bg, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.call_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.message_icon, View.VISIBLE);
            BlurConfig cfg = BlurConfig.load(context);

            // Apply icon tint color
            int iconTintColor = cfg.getIconTintColor();
            remoteViews.setInt(R.id.avatar_profile_bg, "setColorFilter", iconTintColor);
            // Tint the avatar image with a darker shade
            int darkenedIconColor = darkenColor(iconTintColor, cfg.iconTintAlpha);
            remoteViews.setInt(R.id.avatar_image, "setColorFilter", darkenedIconColor);
            // Apply darkened tint to message and call icons
            remoteViews.setInt(R.id.message_icon, "setColorFilter", darkenedIconColor);
            remoteViews.setInt(R.id.call_icon, "setColorFilter", darkenedIconColor);
            // Apply tint to icon backgrounds
            remoteViews.setInt(R.id.call_icon_bg, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.message_icon_bg, "setColorFilter", iconTintColor);

            remoteViews.setInt(R.id.name_textview, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.avatar_profile_bg, "setImageAlpha", alpha);
            remoteViews.setInt(R.id.avatar_image, "setImageAlpha", alpha);
        }


        // Set default contact image if none is provided
        remoteViews.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // The circular placeholder background shows only when no photo URI is saved. The avatar is
        // reset to the default drawable on every update, and PhotoLoadTask later replaces it when
        // a URI exists.
        remoteViews.setViewVisibility(R.id.avatar_profile_bg, photoUri == null ? View.VISIBLE : View.GONE);
        remoteViews.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile5);

        if (newOptions != null) {
            newOptions.getInt("appWidgetMinWidth");
            // Reads the maximum height the host reports, falling back to Integer.MAX_VALUE so the
            // stored preference wins when the key is absent.
            int minHeightInfo = newOptions.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);

            SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
            int targetHeightPx = prefs1.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(targetHeightPx));
            // Every size below derives from this dp value. Example: a host maximum of 110 with the
            // default preference of 72 gives 72 dp.
            int optionsHeight = Math.min(minHeightInfo, targetHeightPx);
            remoteViews.setViewLayoutHeight(R.id.root_view, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);

            float textScale;
            if (optionsHeight > 0) {
                textScale = Math.min(1.0f, (float) optionsHeight / optionsHeight);
            } else {
                textScale = 1.0f;
            }

            // ID Card Layout: Avatar (left) + Text (middle)

            float avatarSize = optionsHeight * 0.72f;

            // Avatar image grid
            remoteViews.setViewLayoutHeight(R.id.avatar_image, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.avatar_image, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

            // Avatar profile bg (circle)
            remoteViews.setViewLayoutHeight(R.id.avatar_profile_bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.avatar_profile_bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

            // Avatar container
            remoteViews.setViewLayoutHeight(R.id.avatar_image_bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.avatar_image_bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

            //  Call and message Icons size.

            remoteViews.setViewLayoutHeight(R.id.call_icon, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.call_icon, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.message_icon, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.message_icon, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Also resize the glass backgrounds for the message icon, call icon
            remoteViews.setViewLayoutHeight(R.id.call_icon_bg, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.call_icon_bg, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.message_icon_bg, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.message_icon_bg, optionsHeight, TypedValue.COMPLEX_UNIT_DIP);



            // End margins place the message button 63.36 dp and the call button 1.44 dp from the
            // end edge at 72 dp. Each background uses the same margin as its icon so the two stay
            // aligned.
            remoteViews.setViewLayoutMargin(R.id.message_icon, RemoteViews.MARGIN_END, optionsHeight * 0.88f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.call_icon, RemoteViews.MARGIN_END, optionsHeight * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.message_icon_bg, RemoteViews.MARGIN_END, optionsHeight * 0.88f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.call_icon_bg, RemoteViews.MARGIN_END, optionsHeight * 0.02f, TypedValue.COMPLEX_UNIT_DIP);

            // Text margin from avatar (pushes text to the right)
            remoteViews.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_START, optionsHeight * 0.86f, TypedValue.COMPLEX_UNIT_DIP);

            // Avatar container start margin
            remoteViews.setViewLayoutMargin(R.id.avatar_image_bg, RemoteViews.MARGIN_START, optionsHeight * 0.158f, TypedValue.COMPLEX_UNIT_DIP);

            // Generate and set text bitmap for the left pane
            // Limit name to 13 characters
            String displayName = contactName;
            // Names over 13 characters are cut to 13 and end in "..", so "Office Reception Desk"
            // becomes "Office Recept..".
            int maxNameLength = 13;
            if (displayName.length() > maxNameLength) {
                displayName = displayName.substring(0, maxNameLength) + "..";
            }
            // Text height is a fifth of the widget height, 14.4 at 72 dp.
            float textHeight = optionsHeight * 0.2f;
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    displayName,
                    textHeight,
                    64,
                    android.view.Gravity.CENTER,
                    false,
                    0.01f);

            // Trim transparent rows equally from top and bottom
            if (textBitmap != null && !(textScale >= 1.0f) && !(textScale <= 0.0f)) {
                int width = textBitmap.getWidth();
                int height = textBitmap.getHeight();
                if (width > 0 && height > 2) {
                    int edgeRows = 0;
                    // A bitmap without alpha cannot have transparent rows, so edgeRows stays 0 and
                    // nothing is cropped.
                    if (textBitmap.hasAlpha()) {
                        try {
                            int[] rowPixels = new int[width];
                            // Count fully transparent rows at the top
                            int topRows = 0;
                            while (topRows < height) {
                                textBitmap.getPixels(rowPixels, 0, width, 0, topRows, width, 1);
                                boolean transparent = true;
                                for (int pixel : rowPixels) {
                                    // A pixel counts as transparent only when its top alpha byte
                                    // is zero. The unsigned shift keeps the comparison free of the
                                    // sign bit.
                                    if (pixel >>> 24 != 0) {
                                        transparent = false;
                                        break;
                                    }
                                }
                                if (!transparent) {
                                    break;
                                }
                                topRows++;
                            }
                            // A fully transparent bitmap leaves topRows equal to height and is
                            // never cropped.
                            if (topRows < height) {
                                // Count fully transparent rows at the bottom
                                int bottomRows = 0;
                                // The bound stops the bottom scan before it reaches rows already
                                // counted from the top, keeping at least one row between the two
                                // counts.
                                while (bottomRows < height - topRows - 1) {
                                    textBitmap.getPixels(rowPixels, 0, width, 0, height - 1 - bottomRows, width, 1);
                                    boolean transparent = true;
                                    for (int pixel : rowPixels) {
                                        if (pixel >>> 24 != 0) {
                                            transparent = false;
                                            break;
                                        }
                                    }
                                    if (!transparent) {
                                        break;
                                    }
                                    bottomRows++;
                                }
                                // Using the smaller count keeps the crop symmetric, so vertically
                                // centred text stays centred.
                                edgeRows = Math.min(topRows, bottomRows);
                            }
                        } catch (Exception e) {
                            edgeRows = 0;
                        }
                    }
                    if (edgeRows > 0) {
                        int topPadding = WidgetHelper.computeTrim(1.0f, textScale, edgeRows);
                        if (topPadding > 0) {
                            int bottomPadding = topPadding;
                            int croppedHeight = height - topPadding - bottomPadding;
                            // The same padding is removed from both ends, and the crop happens
                            // only if at least one row remains. A failed crop keeps the uncropped
                            // bitmap.
                            if (croppedHeight >= 1) {
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(textBitmap, 0, topPadding, width, croppedHeight);
                                    // Copying the density keeps the cropped text at the same
                                    // displayed scale as the source bitmap.
                                    cropped.setDensity(textBitmap.getDensity());
                                    textBitmap = cropped;
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                }
            }

            remoteViews.setImageViewBitmap(R.id.name_textview, textBitmap);
        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidgetProviderLong");
        }


        // Create click intents
        PendingIntent selectPendingIntent = createSelectPendingIntent(appWidgetId, context);
        // The whole card, avatar and name all open the configure/selection flow. Only the call and
        // message icons have their own actions.
        remoteViews.setOnClickPendingIntent(R.id.root_view, selectPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.avatar_image_bg, selectPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.avatar_image, selectPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.name_textview, selectPendingIntent);

        // Set up call and message intents if phone number is available
        if (contactPhone != null) {
            // '#' is encoded as %23 because in a URI it starts a fragment, which would cut the
            // number at that point when parsed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id is the request code, and messaging adds 100, so PendingIntents for
            // different widgets that would otherwise compare equal are not merged under
            // FLAG_UPDATE_CURRENT.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);

            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent messagePendingIntent = PendingIntent.getActivity(context, appWidgetId + 100, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.message_icon, messagePendingIntent);
        }

        // Update the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);

        // Load contact photo if available
        if (photoUri != null) {
            // The photo is decoded on a new plain thread, one per update, so a slow content URI
            // does not hold up this callback.
            new Thread(new PhotoLoadTask(appWidgetId, 6, appWidgetManager, context, photoUri)).start();
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The helper returns an editor on "widget_prefs". The loop then removes every per-widget
        // key, including grayscale and id, which updateWidget itself never reads.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_grayscale_" + appWidgetId);
            editor.remove("contact_opacity_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
        }
        // apply() writes asynchronously, so a read right after deletion may still briefly see the
        // old values.
        editor.apply();

        // Clear the bitmap cache when widgets are deleted
        thumbnailCache.evictAll();
    }

    @Override
    public final void onUpdate(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service if it is not already running before any rendering, so
        // theme changes keep reaching these widgets.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProviderLong.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The current options are fetched per widget so the sizing branch of updateWidget runs
            // on regular updates as well as on resizes.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidgetProviderLong");

        // Rebuild the widget with the new options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // A resize is scheduled only after the rebuilt views have been pushed for the new options.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

}
