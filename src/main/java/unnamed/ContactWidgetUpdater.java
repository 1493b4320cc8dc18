/*
 * Loads a contact photo sized to an app widget's width, optionally turns it grayscale, and posts
 * it to the main thread for display. The mode field chooses which provider class supplies the
 * bitmap cache, decoder and log tag: 0 uses ContactWidgetProvider6, 1 uses
 * ContactWidgetProvider6R, and any other value uses ContactWidgetProviderR. Every branch runs the
 * same sequence. It converts the widget width to pixels, looks up a cache keyed by uri and size,
 * and decodes on a miss. It applies grayscale if the widget's preference is set, then posts a
 * ContactPhotoUpdateTask through a main-looper Handler. When no bitmap can be produced, nothing is
 * posted.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

public final class ContactWidgetUpdater
        implements Runnable {
    /**
     * Chooses the branch in run. It is forwarded to ContactPhotoUpdateTask as 0 for mode 0, 1 for
     * mode 1 and 2 for every other value.
     */
    public final int mode;

    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Context context;
    /**
     * Parsed into a Uri only on a cache miss; it is also the first half of every cache key.
     */
    public final String photoUri;
    /**
     * Not read here except to pass it through to ContactPhotoUpdateTask.
     */
    public final int layoutResId;

    public ContactWidgetUpdater(AppWidgetManager appWidgetManager, int appWidgetId, Context context, String photoUri, int layoutResId, int mode) {
        this.mode = mode;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.photoUri = photoUri;
        this.layoutResId = layoutResId;
    }

    /**
     * Whichever thread calls run, the display step is posted to the main looper. Only size lookup,
     * decoding and grayscale conversion happen on the calling thread.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // Missing options fall back to a 96 dp width. The same pixel value is used as both
                // target width and height, so decoding is requested for a square.
                Bundle options = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                int widthDp = options != null ? options.getInt("appWidgetMinWidth") : 96;
                // For example, 96 dp at density 2.0 gives 192 px. The cast
                // truncates any fraction.
                int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthDp, this.context.getResources().getDisplayMetrics());
                // Size is part of the key, so a resized widget gets a fresh decode. For example,
                // the same uri at 192 px and at 288 px produces two separate entries.
                String cacheKey = this.photoUri + "_" + sizePx;
                Bitmap bitmap = ContactWidgetProviderR.bitmapCache.get(cacheKey);
                if (bitmap == null) {
                    try {
                        Uri uri = Uri.parse(this.photoUri);
                        // Grants read access on the uri to this app's own package before it
                        // is decoded.
                        this.context.grantUriPermission(this.context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        bitmap = ContactWidgetProviderR.decodeSampledBitmap(this.context, uri, sizePx, sizePx);
                        // Only non-null results are cached, so a decode that returns null is tried
                        // again on the next run.
                        if (bitmap != null) {
                            ContactWidgetProviderR.bitmapCache.put(cacheKey, bitmap);
                        }
                    } catch (Exception exception) {
                        Log.e("ThreeContactWidget", "Error loading contact photo", exception);
                        bitmap = null;
                    }
                }
                // Per-widget setting, read from the private widget_prefs file through
                // WidgetHelper.getIndexedBoolean with this widget's id and false as the default
                // argument.
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", this.appWidgetId, this.context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (bitmap == null) {
                    bitmap = null;
                } else if (grayscale) {
                    try {
                        // Draws into a new bitmap of the same size, so the colour bitmap held in
                        // the cache stays unchanged.
                        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        // A saturation of 0 removes all colour, leaving only each pixel's gray
                        // level.
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                        bitmap = grayBitmap;
                    } catch (Exception exception) {
                        Log.e("ThreeContactWidget", "Error applying grayscale", exception);
                    }
                }
                if (bitmap == null) return;
                // The trailing 2 is the mode this branch hands to ContactPhotoUpdateTask.
                new Handler(Looper.getMainLooper()).post(new ContactPhotoUpdateTask(this.context, this.layoutResId, bitmap, this.appWidgetManager, this.appWidgetId, 2));
                return;
            }

            case 0: {
                Bundle options = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                // Unlike the other two branches, width comes from WidgetSize.width instead of the
                // raw appWidgetMinWidth option.
                int widthDp = options != null ? WidgetSize.width(options) : 96;
                int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthDp, this.context.getResources().getDisplayMetrics());
                String cacheKey = this.photoUri + "_" + sizePx;
                // Uses ContactWidgetProvider6's thumbnailCache, which is separate from the other
                // branches' caches, so one photo at one size may be decoded once per provider.
                Bitmap bitmap = ContactWidgetProvider6.thumbnailCache.get(cacheKey);
                if (bitmap == null) {
                    try {
                        Uri uri = Uri.parse(this.photoUri);
                        this.context.grantUriPermission(this.context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        bitmap = ContactWidgetProvider6.decodeSampledBitmap(this.context, uri, sizePx, sizePx);
                        if (bitmap != null) {
                            ContactWidgetProvider6.thumbnailCache.put(cacheKey, bitmap);
                        }
                    } catch (Exception exception) {
                        Log.e("ContactWidget6", "Error loading contact photo", exception);
                        bitmap = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", this.appWidgetId, this.context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (bitmap == null) {
                    bitmap = null;
                } else if (grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                        bitmap = grayBitmap;
                    } catch (Exception exception) {
                        Log.e("ContactWidget6", "Error applying grayscale", exception);
                    }
                }
                if (bitmap == null) return;
                new Handler(Looper.getMainLooper()).post(new ContactPhotoUpdateTask(this.context, this.layoutResId, bitmap, this.appWidgetManager, this.appWidgetId, 0));
                return;
            }

            // Same steps as the default branch, but the cache, decoder and log tag belong to
            // ContactWidgetProvider6R and the task is posted with mode 1.
            case 1: {
                Bundle options = this.appWidgetManager.getAppWidgetOptions(this.appWidgetId);
                int widthDp = options != null ? options.getInt("appWidgetMinWidth") : 96;
                int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) widthDp, this.context.getResources().getDisplayMetrics());
                String cacheKey = this.photoUri + "_" + sizePx;
                Bitmap bitmap = ContactWidgetProvider6R.bitmapCache.get(cacheKey);
                if (bitmap == null) {
                    try {
                        Uri uri = Uri.parse(this.photoUri);
                        this.context.grantUriPermission(this.context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        bitmap = ContactWidgetProvider6R.decodeSampledBitmap(this.context, uri, sizePx, sizePx);
                        if (bitmap != null) {
                            ContactWidgetProvider6R.bitmapCache.put(cacheKey, bitmap);
                        }
                    } catch (Exception exception) {
                        Log.e("ContactWidget6R", "Error loading contact photo", exception);
                        bitmap = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", this.appWidgetId, this.context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (bitmap == null) {
                    bitmap = null;
                } else if (grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                        bitmap = grayBitmap;
                    } catch (Exception exception) {
                        Log.e("ContactWidget6R", "Error applying grayscale", exception);
                    }
                }
                if (bitmap == null) return;
                new Handler(Looper.getMainLooper()).post(new ContactPhotoUpdateTask(this.context, this.layoutResId, bitmap, this.appWidgetManager, this.appWidgetId, 1));
                return;
            }
        }
    }
}
