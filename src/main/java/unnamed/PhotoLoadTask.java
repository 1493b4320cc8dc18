/*
 * Runnable that does one of two jobs, chosen by kind when run() is called. For kinds 0 to 6 it
 * loads a contact photo for one app widget: it sizes the bitmap from the widget's options, looks
 * it up in that variant's cache, decodes and caches it on a miss, optionally makes it gray from a
 * per-widget preference, and posts a WidgetUpdater2 to the main looper. For kind 7, built by the
 * second constructor, it posts an ObserveAction to the event store's scheduler, then either
 * schedules an upload when a network is connected or posts a RetryAction, and runs the caller's
 * Runnable afterward. Both jobs read their inputs from the same four untyped fields, cast
 * according to kind.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;

import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;
import com.renroza.liquidglass.widgets.helper.WidgetSize;

import java.util.Objects;

/**
 * All fields are final, so each call to run() repeats the whole job against the current cache
 * contents and preferences.
 */
public final class PhotoLoadTask implements Runnable {
    // 0-6 pick the contact widget variant whose photo is loaded; 7 runs the upload task
    public final int kind;
    /**
     * AppWidgetManager for kinds 0-6, EventStore for kind 7; run() casts it without checking, so
     * it has to match kind.
     */
    public final Object source;
    /**
     * Widget id for kinds 0-6; for kind 7 it carries the attempt number passed to scheduleUpload,
     * RetryAction and the dispatcher.
     */
    public final int appWidgetId;
    /**
     * Context for kinds 0-6, TransportContext for kind 7.
     */
    public final Object holder;
    /**
     * Photo URI string for kinds 0-6, parsed with Uri.parse in run(); for kind 7 the Runnable
     * executed in the finally block.
     */
    public final Object payload;

    /**
     * Widget-photo constructor; kind has to be 0-6 to match the casts in run(), and contactId is
     * stored in payload, where run() treats it as the photo URI string.
     */
    public PhotoLoadTask(int appWidgetId, int kind, AppWidgetManager appWidgetManager, Context context, String contactId) {
        this.kind = kind;
        this.source = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.holder = context;
        this.payload = contactId;
    }

    /**
     * Upload constructor; kind is fixed at 7, so run() falls into the default branch, and
     * appWidgetId carries the attempt number.
     */
    public PhotoLoadTask(EventStore eventStore, TransportContext transportContext, int appWidgetId, Runnable runnable) {
        this.kind = 7;
        this.source = eventStore;
        this.holder = transportContext;
        this.appWidgetId = appWidgetId;
        this.payload = runnable;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        Object holder = this.holder;
        Object source = this.source;
        // Each photo case returns on its own; kind 7 lands in the default branch.
        switch (this.kind) {
            case 0: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider3.bitmapCache;
                // Options may be null, in which case the size falls back to 96 dp.
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // applyDimension multiplies dp by the display density and the cast truncates; with
                // null options and density 2.75, 96 dp gives 264.0 and size 264. Kinds 0, 2 and 4
                // take the dp width from WidgetSize.width(options).
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? WidgetSize.width(appWidgetOptions) : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider3.bitmapCache;
                // Size is part of the key, so the same photo at a new widget size misses and is
                // decoded again; size 264 gives photoUri followed by _264.
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                // Only a miss parses the URI and decodes; a hit goes straight to the grayscale
                // step.
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, granted on the URI to this
                            // app's own package; a failure is logged and decoding is still
                            // attempted.
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider3", "Error granting URI permission", e);
                        }
                        // The same size is requested for width and height; a null result is not
                        // cached, so the next run tries the decode again.
                        Bitmap loaded = ContactWidgetProvider3.decodeScaledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider3", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                // Per-widget flag from the private widget_prefs file, default false; it is read on
                // every run rather than stored with the bitmap.
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                // Grayscale is applied after caching, so the cache keeps the color bitmap and
                // turning the flag off needs no new decode.
                if (photo != null && grayscale) {
                    try {
                        // Draws into a new ARGB_8888 bitmap of the same dimensions, leaving the
                        // cached original unchanged.
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        // Flags 3 combine ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2).
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        // Saturation 0 maps each pixel to a weighted luminance, so red, green and
                        // blue come out equal.
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider3", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // The widget update is handed to the main thread's looper whatever thread
                    // run() is on; the last argument is this task's kind, 0.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 0));
                    return;
                }
                // With no photo nothing is posted, so this task leaves the widget as it was.
                return;
            }
            // Same flow as kind 0 for ContactWidgetProvider3R, but the width comes straight from
            // the appWidgetMinWidth option and decoding uses decodeSampledBitmap.
            case 1: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider3R.bitmapCache;
                BaseBundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // getInt returns 0 when the key is absent, giving size 0; the 96 dp fallback
                // applies only when the options bundle itself is null.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? appWidgetOptions.getInt("appWidgetMinWidth") : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider3R.bitmapCache;
                // Same URI-plus-size key scheme as kind 0, stored in ContactWidgetProvider3R's
                // cache.
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            // A grant failure is logged under this variant's tag and does not stop
                            // the decode.
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider3R", "Error granting URI permission", e);
                        }
                        // A null decode is not cached, so a missing photo is retried on the next
                        // run.
                        Bitmap loaded = ContactWidgetProvider3R.decodeSampledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider3R", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                // Every photo kind reads the same contact_grayscale_ prefix with the widget id, so
                // the flag follows the widget id, not the variant.
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider3R", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 1, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 1));
                    return;
                }
                return;
            }
            // Kind 2 repeats kind 0's steps for ContactWidgetProvider4: width via
            // WidgetSize.width, decode via decodeScaledBitmap.
            case 2: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider4.bitmapCache;
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Example: WidgetSize.width returning 110 at density 2.0 gives size 220.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? WidgetSize.width(appWidgetOptions) : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider4.bitmapCache;
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider4", "Error granting URI permission", e);
                        }
                        Bitmap loaded = ContactWidgetProvider4.decodeScaledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            // The color bitmap is stored; in that example its key ends in _220.
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider4", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider4", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 2, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 2));
                    return;
                }
                return;
            }
            // Kind 3 mirrors kind 1 for ContactWidgetProvider4R: raw appWidgetMinWidth and
            // decodeSampledBitmap.
            case 3: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider4R.bitmapCache;
                BaseBundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Example: appWidgetMinWidth 110 at density 3.0 gives 330 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? appWidgetOptions.getInt("appWidgetMinWidth") : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider4R.bitmapCache;
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider4R", "Error granting URI permission", e);
                        }
                        Bitmap loaded = ContactWidgetProvider4R.decodeSampledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider4R", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider4R", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 3, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 3));
                    return;
                }
                return;
            }
            // Kind 4 sizes like kind 0 through WidgetSize.width but decodes with
            // ContactWidgetProvider5.decodeSampledBitmap.
            case 4: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider5.bitmapCache;
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // Fractions are truncated: 96 dp at density 1.5 is exactly 144, while at 1.33 it
                // is 127.68, giving 127.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? WidgetSize.width(appWidgetOptions) : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider5.bitmapCache;
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider5", "Error granting URI permission", e);
                        }
                        Bitmap loaded = ContactWidgetProvider5.decodeSampledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider5", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider5", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 4, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 4));
                    return;
                }
                return;
            }
            // Kind 5 mirrors kind 1 for ContactWidgetProvider5R; the decode result goes straight
            // into photo, with the same caching rule.
            case 5: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                WidgetCache widgetCache = ContactWidgetProvider5R.bitmapCache;
                BaseBundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? appWidgetOptions.getInt("appWidgetMinWidth") : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProvider5R.bitmapCache;
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProvider5R", "Error granting URI permission", e);
                        }
                        // A null decode leaves photo null, so there is no cache entry and no post.
                        photo = ContactWidgetProvider5R.decodeSampledBitmap(context, uri, size, size);
                        if (photo != null) {
                            cache.put(cacheKey, photo);
                        }
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider5R", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProvider5R", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 5, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 5));
                    return;
                }
                return;
            }
            // Same steps as kind 1 for the long variant, with its own cache and loader.
            case 6: {
                AppWidgetManager appWidgetManager = (AppWidgetManager) source;
                Context context = (Context) holder;
                String photoUri = (String) payload;
                final int appWidgetId = this.appWidgetId;
                // This variant's cache is the thumbnailCache field rather than a bitmapCache
                // field.
                WidgetCache widgetCache = ContactWidgetProviderLong.thumbnailCache;
                BaseBundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appWidgetOptions != null ? appWidgetOptions.getInt("appWidgetMinWidth") : 96, context.getResources().getDisplayMetrics());
                LruCache cache = ContactWidgetProviderLong.thumbnailCache;
                String cacheKey = photoUri + "_" + size;
                Bitmap photo = (Bitmap) cache.get(cacheKey);
                if (photo == null) {
                    try {
                        Uri uri = Uri.parse(photoUri);
                        try {
                            context.grantUriPermission(context.getPackageName(), uri, 1);
                        } catch (Exception e) {
                            Log.e("ContactWidgetProviderLong", "Error granting URI permission", e);
                        }
                        // loadScaledBitmap is this variant's loader, asked for size by size like
                        // the others.
                        Bitmap loaded = ContactWidgetProviderLong.loadScaledBitmap(context, uri, size, size);
                        if (loaded != null) {
                            cache.put(cacheKey, loaded);
                        }
                        photo = loaded;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProviderLong", "Error loading contact photo", e);
                        photo = null;
                    }
                }
                boolean grayscale = WidgetHelper.getIndexedBoolean("contact_grayscale_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), false);
                if (photo != null && grayscale) {
                    try {
                        Bitmap grayBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayBitmap);
                        Paint paint = new Paint(3);
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(photo, 0.0f, 0.0f, paint);
                        photo = grayBitmap;
                    } catch (Exception e) {
                        Log.e("ContactWidgetProviderLong", "Error applying grayscale", e);
                    }
                }
                if (photo != null) {
                    // Passes 6, matching this task's kind.
                    new Handler(Looper.getMainLooper()).post(new WidgetUpdater2(context, photo, appWidgetManager, appWidgetId, 6));
                    return;
                }
                return;
            }
            // Reached for kind 7 from the second constructor; source, holder and payload are cast
            // to the upload types.
            default: {
                EventStore eventStore = (EventStore) source;
                TransportContext transportContext = (TransportContext) holder;
                // In this mode appWidgetId holds the attempt number.
                int attempt = this.appWidgetId;
                Runnable runnable = (Runnable) payload;
                Scheduler2 scheduler = eventStore.scheduler;
                try {
                    Scheduler2 syncScheduler = eventStore.store;
                    // A null store throws NullPointerException here, before anything is posted; it
                    // is not a NetworkException, so it propagates after the finally block runs the
                    // Runnable.
                    Objects.requireNonNull(syncScheduler);
                    // ObserveAction is posted before the connectivity check, so it is queued
                    // whether or not an upload follows.
                    scheduler.post(new ObserveAction(syncScheduler, 1));
                    // A null result means there is no active network, which takes the retry path
                    // below.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) eventStore.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        // When connected, the upload is scheduled directly with the current
                        // attempt number.
                        eventStore.scheduleUpload(transportContext, attempt);
                    } else {
                        // When offline, a RetryAction carrying the same attempt number is posted
                        // instead of uploading.
                        scheduler.post(new RetryAction(eventStore, transportContext, attempt));
                    }
                    return;
                } catch (NetworkException e) {
                    // A NetworkException from the calls in the try block re-dispatches with the
                    // attempt raised by one, e.g. 2 becomes 3, passing false as the last argument.
                    eventStore.dispatcher.dispatch(transportContext, attempt + 1, false);
                    return;
                } finally {
                    // Runs on every exit from the try, including the NetworkException path and
                    // unchecked exceptions, so the caller's Runnable is invoked once per run()
                    // that reaches the try.
                    runnable.run();
                }
            }
        }
    }
}
