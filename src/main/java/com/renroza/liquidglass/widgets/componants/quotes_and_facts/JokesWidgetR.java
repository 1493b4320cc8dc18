package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringFormatter;
import unnamed.WidgetUpdateReceiver3;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

/**
 * The jokes widget of the category catalog: JokesWidget under its own provider, with its own
 * licence flag, date receiver (kind 28) and wallpaper hint (kind 2). It shows one joke a day from
 * the app's joke list (jokes.json).
 */
public class JokesWidgetR extends AppWidgetProvider {

    public static WidgetUpdateReceiver3 dateChangeReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keep the theme-change detection service alive while this widget exists.
        ServiceHelper.startServiceIfNotStarted(
            context,
            JokesWidgetR.class,
            ThemeCheckerService.class
        );

        // Register date change receiver if not already registered
        if (dateChangeReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each widget is rebuilt from its own stored options, which drive both sizing and the
            // joke.
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /** Register the BroadcastReceiver to listen for date changes */
    public static void registerDateReceiver(Context context) {
        // The static field allows at most one runtime registration per process. Using the
        // application context keeps the receiver alive after this provider call returns.
        if (dateChangeReceiver == null) {
            dateChangeReceiver = new WidgetUpdateReceiver3(28);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            // The overload taking an export flag exists from API 33. A system broadcast such as
            // DATE_CHANGED still reaches a non-exported receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
                context.getApplicationContext().registerReceiver(
                    dateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateChangeReceiver, filter);
            }
        }
    }

    /** Blurs the saved wallpaper region for every widget, or shows the setup hint when none is saved */
    public static void refreshAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
            AppWidgetManager.getInstance(context), context, JokesWidgetR.class
        );
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // X and Y must be non-negative and width and height positive. A NaN width or
                // height also passes this test, and both are truncated to int below.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0.0f) && !(savedHeight <= 0.0f)) {
                    // Blur on a background thread
                    HandlerThread blurThread = new HandlerThread(
                        StringFormatter.concat("JokesWidgetRHintBlur-", appWidgetId));
                    blurThread.start();
                    new Handler(blurThread.getLooper()).post(new WidgetHintUpdater4(
                        appContext, savedX, savedY, (int) savedWidth, (int) savedHeight,
                        appWidgetId, blurThread, 2));
                } else {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.jokes_widget_r);
                    views.setViewVisibility(R.id.jokes, android.view.View.GONE);
                    views.setViewVisibility(R.id.quotes_hint_text, android.view.View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.quotes_hint_text,
                        createReconfigureIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

  @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Handle date change, timezone change, or widget update
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The date and timezone branch does not check for null, while refreshAllWidgets does.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                appWidgetManager, context, JokesWidgetR.class
            );

            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {

                // Use updateWidget() so quotes and widget height update daily
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    // This rebuilds the widget from its current options so the day's joke is
                    // picked again after a date or zone change.
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }

            } else {
                // Default behavior for APPWIDGET_UPDATE
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Reapply resize when options change (width/height adjust)
        WidgetConfigureActivity.scheduleResize(
            appWidgetId,
            context.getApplicationContext()
        );
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // This redraws with the new size so the square and margin values follow the resize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister date change receiver when widget is removed
        if (dateChangeReceiver != null) {
            try {
                // If this throws, the field keeps its value, so registerDateReceiver will not
                // register again in this process.
                context.getApplicationContext().unregisterReceiver(dateChangeReceiver);
                dateChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver wasn't registered
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static PendingIntent createReconfigureIntent(int appWidgetId, Context context) {
        android.content.Intent activityIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        activityIntent.putExtra("reconfigure", true);
        // NEW_TASK is needed because the activity is started from outside any activity.
        activityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent. Android 12
        // and later require an explicit mutability flag.
        return WidgetTapIntents.getActivity(context, appWidgetId, activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The licence flag defaults to false, so a device that never stored the "JokesWidgetR" key
        // always gets the unlicensed layout.
        boolean unlicensed = !prefs.getBoolean("JokesWidgetR", false);
        if (unlicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.jokes_widget_r);

        Bitmap blurBgCoop = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBgCoop != null) {
            BlurConfig blurConfigCoop = BlurConfig.load(context);
            int dimColorCoop = blurConfigCoop.getDarkLightColor();
            if (dimColorCoop != 0) {
                // The canvas needs a mutable bitmap, so the dim is drawn on a copy. SRC_ATOP
                // paints only where the blur already has alpha, so transparent corners stay
                // transparent.
                Bitmap mutableCoop = blurBgCoop.copy(blurBgCoop.getConfig(), true);
                Canvas canvasCoop = new Canvas(mutableCoop);
                Paint dimPaintCoop = WidgetHelpers.createColorPaint(dimColorCoop);
                dimPaintCoop.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_ATOP));
                canvasCoop.drawPaint(dimPaintCoop);
                blurBgCoop = mutableCoop;
            }
            views.setImageViewBitmap(R.id.background_image, blurBgCoop);
            int srcColor = blurConfigCoop.getTintColor();
            if (srcColor != 0) {
                // The tint goes on as an ImageView color filter over the already dimmed bitmap.
                views.setInt(R.id.background_image, "setColorFilter", srcColor);
            }
        }

        // This undoes the hint state that refreshAllWidgets shows when no wallpaper region is
        // saved.
        views.setViewVisibility(R.id.quotes_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.jokes, android.view.View.VISIBLE);

        // Tap opens configure
        views.setOnClickPendingIntent(R.id.quoteTextWid,
                createReconfigureIntent(appWidgetId, context));

        // ── Apply global icon tint ─────────────────────────────────────────────
        BlurConfig jwIconCfg = BlurConfig.load(context);
        int jokesIconColor = jwIconCfg.getIconTintColor();
        views.setInt(R.id.jokes,       "setColorFilter", jokesIconColor);
        views.setInt(R.id.emoji_face,  "setColorFilter", jokesIconColor);
        views.setInt(R.id.jokes_text,  "setColorFilter", jokesIconColor);
        }

        // Adjust quote layout size dynamically based on widget size
        if (newOptions != null) {
            int minHeight = WidgetSize.height(newOptions);
            int minWidth = WidgetSize.width(newOptions);

            //snap to square size
            int threshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200);
            // A short widget is sized by its width, capped at maxWidth. Otherwise it takes the
            // smaller side. With the defaults, a 300x110 dp widget gives 200, and a 180x250 dp
            // widget gives 180.
            int squareSize = minHeight < threshold
                    ? Math.min(minWidth, maxWidth)
                    : Math.min(minWidth, minHeight);

            int targetSize = Math.min(minWidth, minHeight);


            //quoteText snap to square size
            views.setViewLayoutHeight(R.id.quoteTextWid, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quoteTextWid, squareSize, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust emoji and text sizes relative to widget size
            views.setViewLayoutHeight(R.id.emoji_face, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.emoji_face, squareSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.jokes_text, squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.jokes_text, squareSize, TypedValue.COMPLEX_UNIT_DIP);

            // With squareSize 200 this gives
            // start 20, end 10, top 16 and bottom 70 dp.
            views.setViewLayoutMargin(R.id.jokes, RemoteViews.MARGIN_START, squareSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.jokes, RemoteViews.MARGIN_END, squareSize * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.jokes, RemoteViews.MARGIN_TOP, squareSize * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.jokes, RemoteViews.MARGIN_BOTTOM, squareSize * 0.35f, TypedValue.COMPLEX_UNIT_DIP);

            // One joke per calendar day
            try {

                // Load JSON data

                String jsonString = null;
                String fileName = "jokes.json";
                Log.d("JokesWidgetR", "Loading: " + fileName);
                try {
                    InputStream is = context.getAssets().open(fileName);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    jsonString = new String(buffer, StandardCharsets.UTF_8);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Any exception from reading or parsing lands in the catch below, which renders
                // the fixed placeholder text instead.
                JSONArray jokesArray = new JSONArray(jsonString);

                // Pick today's joke by calendar day-of-year (advances +1 every real calendar day).
                int total = jokesArray.length();
                int index = 0;
                if (total > 0) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                    // Consecutive days in the same year give consecutive indices, so the joke
                    // advances by one each day and wraps at total. Example: total 100, year*366
                    // leaving remainder 30 and dayOfYear 45 gives index 75, and the next day gives
                    // 76. At a year change the index jumps instead of stepping. The product stays
                    // far below int overflow.
                    index = (year * 366 + dayOfYear) % total;
                }

                JSONObject item = jokesArray.getJSONObject(index);

                String jokes = item.getString("jokes");
                Math.min(minWidth * 0.2f, minHeight * 0.1f);

                // Setting the jokes text on the widget
                Bitmap jokesBitmap = renderJokeBitmap(context, jokes);
                views.setImageViewBitmap(R.id.jokes, jokesBitmap);

                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            } catch (Exception e) {
                e.printStackTrace();
                // If something goes wrong, show a placeholder joke
                Bitmap placeholder = renderJokeBitmap(context, "Start fresh You're doing better than you think.");
                views.setImageViewBitmap( R.id.jokes, placeholder);

                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            }
        }
    }

    public static Bitmap renderJokeBitmap(Context context, String text) {
        // Figure out size multipliers based on device density and width
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        int screenWidthPx = metrics.widthPixels;
        int screenWidthDp = (int) (screenWidthPx / density);

        float densityScale;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            densityScale = 0.75f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            densityScale = 0.8f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            densityScale = 0.9f;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH
                || densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            densityScale = 1.1f;
        } else {
            densityScale = 1.2f;
        }

        float widthScale;
        if (screenWidthDp <= 320) {
            widthScale = 0.85f;
        } else if (screenWidthDp <= 480) {
            widthScale = 0.95f;
        } else if (screenWidthDp <= 720) {
            widthScale = 1.0f;
        } else {
            widthScale = 1.1f;
        }

        // Keep text within a reasonable pixel range
        float textSizePx = 33.0f * density * densityScale * widthScale;
        // On that screen, min(800, 972) gives a width of 800 px. After 24 px of padding on each
        // side, 752 px is left for text.
        int maxTextWidthPx = (int) Math.min(800.0, screenWidthPx * 0.9);

        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setLinearText(true);
        int nightMode = context.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        SharedPreferences jdp = PreferenceManager.getDefaultSharedPreferences(context);
        paint.setColor(context.getColor(R.color.white));
        Typeface typeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/samsungsharpsans-bold.otf");
        paint.setTypeface(typeface);

        // Wrap the text into lines based on available width
        List<String> wrappedLines = new ArrayList<>();
        // Repeated spaces produce empty words. Empty text yields no lines, leaving a bitmap that
        // holds only the padding.
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        int pad = (int) (8.0f * density);
        int availWidth = maxTextWidthPx - (pad * 2);

        for (String word : words) {
            // The candidate always carries a leading space, even for the first word, so each fit
            // test measures slightly wide.
            String candidate = currentLine + " " + word;
            if (paint.measureText(candidate) <= availWidth) {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    wrappedLines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    // A single word wider than availWidth gets a line of its own and is drawn past
                    // the right edge.
                    wrappedLines.add(word);
                }
            }
        }
        if (currentLine.length() > 0) {
            wrappedLines.add(currentLine.toString());
        }

        // Calculate line height including spacing
        Paint.FontMetrics metricsLine = paint.getFontMetrics();
        int baseLineHeight = (int) (metricsLine.descent - metricsLine.ascent);
        int spacing = (int) (density * 5.0f);
        int lineHeight = baseLineHeight + spacing;

        // Create bitmap tall enough to hold all lines
        int totalHeight = wrappedLines.size() * lineHeight + (pad * 2);
        Bitmap bitmap = Bitmap.createBitmap(
                maxTextWidthPx,
                totalHeight,
                Bitmap.Config.ARGB_8888
        );

        // Draw each line of text onto the bitmap
        Canvas canvas = new Canvas(bitmap);
        // The ascent is negative, so this puts the first baseline one ascent below the top
        // padding.
        float y = -metricsLine.ascent + pad;
        for (String line : wrappedLines) {
            canvas.drawText(line, pad, y, paint);
            y += lineHeight;
        }
        // Tagging the bitmap with the device density keeps the ImageView from rescaling the pixels
        // as if they were at another density.
        bitmap.setDensity(densityDpi);

        return bitmap;
    }

}
