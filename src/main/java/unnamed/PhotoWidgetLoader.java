/*
 * Decodes an image file off the main thread, reshapes it into a widget bitmap, and posts the
 * result to the main looper inside a ViewWidgetUpdateTask. One constructor fixes mode 0 and the
 * other takes the mode as an argument; run() then picks one of four branches from it. Mode 0
 * scales the photo to cover the target box, fades it downward, and applies grayscale, opacity and
 * tint from per-widget preferences. Modes 1, 2 and any other value sample the file toward about
 * 300 px, optionally gray it, clip it to a rounded rectangle and tint it. All state is in final
 * fields set at construction, so each instance renders one request.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

/**
 * Each field holds one request's inputs. In mode 0, width and height are the target size in
 * pixels; in the other modes width is read as the alpha of the rounded mask and height is only
 * forwarded to the update task.
 */
public final class PhotoWidgetLoader implements Runnable {
    /**
     * Path handed to BitmapFactory.decodeFile; in mode 0 a null path produces
     * PhotoCircleWidget.createSolidBitmap at the target size instead of a decode.
     */
    public final String imagePath;
    public final AppWidgetManager manager;
    public final int height;
    public final int mode;
    public final RemoteViews views;
    public final Context context;
    /**
     * Used both to build the per-widget preference keys and to tell the update task which widget
     * to refresh.
     */
    public final int widgetId;
    public final int width;

    /**
     * The widget argument is never read; this form always runs the mode 0 branch.
     */
    public PhotoWidgetLoader(PhotoCircleWidget widget, Context context, int widgetId, String imagePath, int width, int height, RemoteViews views, AppWidgetManager manager) {
        this.mode = 0;
        this.context = context;
        this.widgetId = widgetId;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.views = views;
        this.manager = manager;
    }

    /**
     * Parameter order differs from the other constructor. Mode 0 selects the cover-and-fade
     * branch, 1 and 2 their rounded branches, and any other value the default branch.
     */
    public PhotoWidgetLoader(String imagePath, Context context, int widgetId, int width, RemoteViews views, int height, AppWidgetManager manager, int mode) {
        this.mode = mode;
        this.imagePath = imagePath;
        this.context = context;
        this.widgetId = widgetId;
        this.width = width;
        this.views = views;
        this.height = height;
        this.manager = manager;
    }

    @Override
    public final void run() {
        String path = this.imagePath;
        Context context = this.context;
        // Every branch starts this at 1, and it only grows, by doubling or by the mode 0 ratio
        // step.
        int sampleSize = 1;
        switch (this.mode) {
            case 0: {
                // Mode 0 reads the WidgetPrefsc file with keys built from a prefix and widgetId;
                // grayscale defaults to false and animation to 0.
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean grayscale = WidgetHelper.getIndexedBoolean("bwc_", this.widgetId, prefs, false);
                int animation = WidgetHelpers.getIndexedInt("animationc_", this.widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
                int targetWidth = this.width;
                int targetHeight = this.height;
                Bitmap bitmap;
                if (path != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes bounds only, filling outWidth and outHeight without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    // halve until the decoded size fits the byte limit
                    while (((long) outWidth) * ((long) outHeight) * 4 > 15552000) {
                        sampleSize *= 2;
                        outWidth /= 2;
                        outHeight /= 2;
                    }
                    // If the reduced size still exceeds the target, the smaller of the two rounded
                    // ratios is compared with the current sample size and the larger wins. For
                    // 1500x1000 against 300x300, min(round(3.33), round(5)) is 3, so sampleSize
                    // stays 4.
                    if (outHeight > targetHeight || outWidth > targetWidth) {
                        sampleSize = Math.max(sampleSize, Math.min(Math.round((float) outHeight / targetHeight), Math.round((float) outWidth / targetWidth)));
                    }
                    options.inSampleSize = Math.max(1, sampleSize);
                    // The second pass decodes pixels at the chosen sample size as ARGB_8888 with
                    // density scaling off, so the output size depends only on inSampleSize.
                    options.inJustDecodeBounds = false;
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    options.inPreferredConfig = config;
                    options.inDither = false;
                    options.inScaled = false;
                    Bitmap decoded = BitmapFactory.decodeFile(path, options);
                    // A missing or unreadable file becomes a solid bitmap of the target size, and
                    // the later steps still run on it.
                    if (decoded == null) {
                        Log.w("PhotoCircle", "Failed to decode image: " + path);
                        bitmap = PhotoCircleWidget.createSolidBitmap(targetWidth, targetHeight);
                    } else {
                        // The image is scaled to cover the box: the tighter axis is kept at the
                        // target and the other grows to keep the aspect ratio. For example, a
                        // 400x200 decode (aspect 2) against 100x100 gives 200x100.
                        float aspect = (float) decoded.getWidth() / decoded.getHeight();
                        float targetAspect = (float) targetWidth / targetHeight;
                        if (aspect > targetAspect) {
                            targetWidth = (int) (targetHeight * aspect);
                        } else {
                            targetHeight = (int) (targetWidth / aspect);
                        }
                        bitmap = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                        // The source is recycled only when a distinct bitmap came back, because
                        // createScaledBitmap may return the same object.
                        if (bitmap != decoded) {
                            decoded.recycle();
                        }
                        Log.d("PhotoCircle", "Scaled image for centerCrop: " + path + " to " + targetWidth + "x" + targetHeight);
                    }
                    if (bitmap != null) {
                        // A mutable copy is required because a Canvas can only draw into a mutable
                        // bitmap.
                        bitmap = bitmap.copy(config, true);
                        Canvas canvas = new Canvas(bitmap);
                        // The gradient runs from opaque black at the top (-16777216 is 0xFF000000)
                        // to fully transparent at the bottom. DST_IN keeps the destination scaled
                        // by the source alpha, so the photo stays opaque at the top and fades out
                        // toward the bottom edge.
                        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, bitmap.getHeight(), -16777216, 0, Shader.TileMode.CLAMP);
                        Paint paint = new Paint();
                        paint.setShader(gradient);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
                    }
                    // Grayscale runs after the fade and draws into a new bitmap through the filter
                    // built from WidgetHelper.createSaturationMatrix(0.0f).
                    if (grayscale) {
                        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                        Canvas grayCanvas = new Canvas(grayBitmap);
                        Paint grayPaint = new Paint();
                        grayPaint.setAntiAlias(true);
                        grayPaint.setDither(true);
                        grayPaint.setColorFilter(new ColorMatrixColorFilter(WidgetHelper.createSaturationMatrix(0.0f)));
                        grayCanvas.drawBitmap(bitmap, 0.0f, 0.0f, grayPaint);
                        bitmap = grayBitmap;
                    }
                } else {
                    bitmap = PhotoCircleWidget.createSolidBitmap(targetWidth, targetHeight);
                }
                // Opacity is stored as a percentage that defaults to 100. It is clamped to
                // 25..100, so stored values below 25 act as 25, and 100 skips the extra bitmap
                // entirely.
                int opacity = WidgetHelpers.getIndexedInt("opacity_", this.widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 100);
                if (bitmap != null) {
                    int clampedOpacity = Math.max(25, Math.min(100, opacity));
                    if (clampedOpacity < 100) {
                        // roundScaled receives the percentage together with 100 and 255, and its
                        // result becomes the paint alpha used to copy the image into a fresh
                        // bitmap.
                        int alpha = WidgetHelpers.roundScaled(clampedOpacity, 100.0f, 255.0f);
                        Bitmap faded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas fadeCanvas = new Canvas(faded);
                        Paint fadePaint = new Paint();
                        fadePaint.setAntiAlias(true);
                        fadePaint.setAlpha(alpha);
                        fadeCanvas.drawBitmap(bitmap, 0.0f, 0.0f, fadePaint);
                        // The previous bitmap is released once its pixels have been drawn into the
                        // faded one.
                        if (faded != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = faded;
                    }
                }
                if (bitmap != null) {
                    // Tint settings come from BlurConfig. iconTintAlpha is clamped to 0..100 and
                    // becomes a 0..1 strength, and a strength of 0 leaves the bitmap untouched.
                    BlurConfig blurConfig = BlurConfig.load(context);
                    float tintStrength = Math.max(0, Math.min(100, blurConfig.iconTintAlpha)) / 100.0f;
                    if (tintStrength > 0.0f) {
                        // The hue becomes a fully saturated, full-brightness color whose channels,
                        // scaled to 0..1, weight the rows of the tinted matrix.
                        int tintColor = Color.HSVToColor(new float[]{blurConfig.tintHue, 1.0f, 1.0f});
                        float red = Color.red(tintColor) / 255.0f;
                        float green = Color.green(tintColor) / 255.0f;
                        float blue = Color.blue(tintColor) / 255.0f;
                        float[] identity = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                        // Each color row of this 4x5 ColorMatrix computes 0.299R + 0.587G + 0.114B
                        // and multiplies it by that row's tint channel, giving a tinted grayscale.
                        // The alpha row passes alpha through unchanged.
                        float[] tinted = {red * 0.299f, red * 0.587f, red * 0.114f, 0.0f, 0.0f, 0.299f * green, green * 0.587f, green * 0.114f, 0.0f, 0.0f, 0.299f * blue, blue * 0.587f, blue * 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                        // blend the identity matrix with a tinted grayscale matrix
                        float[] blended = new float[20];
                        // Each element is linearly interpolated. At strength 0.25 the first entry
                        // is 0.75 + 0.25 * red * 0.299, and the alpha entry stays 1 because both
                        // matrices hold 1 there.
                        for (int index = 0; index < 20; index++) {
                            blended[index] = (identity[index] * (1.0f - tintStrength)) + (tinted[index] * tintStrength);
                        }
                        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tintCanvas = new Canvas(tintedBitmap);
                        Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                        tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                        tintCanvas.drawBitmap(bitmap, 0.0f, 0.0f, tintPaint);
                        if (tintedBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = tintedBitmap;
                    }
                }
                if (bitmap != null) {
                    // This final guard re-applies the same byte limit, since cover scaling can
                    // enlarge the image past it. The factor is the square root of limit over size,
                    // so the pixel count shrinks by that ratio: 3000x2000 (24,000,000 bytes)
                    // scales by about 0.805, to about 2415x1610.
                    long byteCount = (long) bitmap.getWidth() * bitmap.getHeight() * 4L;
                    if (byteCount > 15552000L) {
                        float scale = (float) Math.sqrt(1.5552E07 / byteCount);
                        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
                        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        if (scaled != bitmap) {
                            bitmap.recycle();
                        }
                        Log.d("PhotoCircle", MiscUtils.formatIntPair(scaledWidth, scaledHeight, "Downscaled bitmap to ", "x", " to fit memory limit (alpha preserved)"));
                        bitmap = scaled;
                    }
                }
                // The bitmap goes to the update task on the main looper. Mode 0 passes its
                // animation setting and the constant 1, while the other branches pass height and
                // the constants 2, 3 or 4.
                new Handler(Looper.getMainLooper()).post(new ViewWidgetUpdateTask(this.views, bitmap, animation, this.manager, this.widgetId, 1));
                return;
            }
            case 1: {
                // static read, the value is not used
                int initialValue = PhotoLoveLargeR.INITIAL_VALUE;
                // Modes 1, 2 and the default share this pipeline. They differ only in the final
                // constant given to the update task, and in that mode 1 and the default take the
                // hue from BlurConfig.getEffectiveIconHue.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                // The sample size doubles while both halved sides, divided by it, still reach 300,
                // so the limiting side decodes to roughly 300..600 px. For 2400x1600, the halves
                // 1200x800 pass at 1 and 2 and fail at 4 (800/4 = 200), which gives a 600x400
                // decode.
                if (outHeight > 300 || outWidth > 300) {
                    int halfHeight = outHeight / 2;
                    int halfWidth = outWidth / 2;
                    while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                        sampleSize *= 2;
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(path, options);
                // A file that fails to decode ends the branch with no update posted.
                if (decoded != null) {
                    // Grayscale for these modes uses the WidgetPrefss file and the bws_ key, and
                    // defaults to false.
                    if (WidgetHelper.getIndexedBoolean("bws_", this.widgetId, context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), false)) {
                        Bitmap grayBitmap = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas grayCanvas = new Canvas(grayBitmap);
                        Paint grayPaint = new Paint();
                        grayPaint.setColorFilter(new ColorMatrixColorFilter(WidgetHelper.createSaturationMatrix(0.0f)));
                        grayCanvas.drawBitmap(decoded, 0.0f, 0.0f, grayPaint);
                        decoded = grayBitmap;
                    }
                    int bitmapWidth = decoded.getWidth();
                    int bitmapHeight = decoded.getHeight();
                    Bitmap rounded = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rounded);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    // this.width serves as the Paint alpha (0..255) of the mask, so it sets the
                    // overall opacity of the rounded result.
                    paint.setAlpha(this.width);
                    // A rectangle covering the whole bitmap, with a 30 px corner radius, is drawn
                    // first as the mask.
                    canvas.drawRoundRect(new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight), 30.0f, 30.0f, paint);
                    // SRC_IN keeps the photo only where the mask has coverage, scaled by the
                    // mask's alpha, which cuts the rounded corners. Paint alpha goes back to 255
                    // so that only the mask's alpha applies.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAlpha(255);
                    canvas.drawBitmap(decoded, 0.0f, 0.0f, paint);
                    if (rounded != null) {
                        BlurConfig blurConfig = BlurConfig.load(context);
                        float tintStrength = Math.max(0, Math.min(100, blurConfig.iconTintAlpha)) / 100.0f;
                        if (tintStrength > 0.0f) {
                            // Here the hue comes from getEffectiveIconHue rather than from tintHue
                            // as in modes 0 and 2.
                            int tintColor = Color.HSVToColor(new float[]{BlurConfig.getEffectiveIconHue(context, blurConfig), 1.0f, 1.0f});
                            float red = Color.red(tintColor) / 255.0f;
                            float green = Color.green(tintColor) / 255.0f;
                            float blue = Color.blue(tintColor) / 255.0f;
                            float[] identity = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] tinted = {red * 0.299f, red * 0.587f, red * 0.114f, 0.0f, 0.0f, green * 0.299f, green * 0.587f, green * 0.114f, 0.0f, 0.0f, blue * 0.299f, blue * 0.587f, blue * 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] blended = new float[20];
                            for (int index = 0; index < 20; index++) {
                                blended[index] = (identity[index] * (1.0f - tintStrength)) + (tinted[index] * tintStrength);
                            }
                            Bitmap tintedBitmap = Bitmap.createBitmap(rounded.getWidth(), rounded.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tintedBitmap);
                            Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                            tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                            tintCanvas.drawBitmap(rounded, 0.0f, 0.0f, tintPaint);
                            if (tintedBitmap != rounded) {
                                rounded.recycle();
                            }
                            rounded = tintedBitmap;
                        }
                    }
                    // height is forwarded where mode 0 passes the animation value, and the
                    // constant 2 identifies this branch.
                    new Handler(Looper.getMainLooper()).post(new ViewWidgetUpdateTask(this.views, this.height, rounded, this.manager, this.widgetId, 2));
                    return;
                }
                return;
            }
            case 2: {
                // static read, the value is not used
                int initialValue = PhotoLoveSquare.ZERO;
                // The same sampling, grayscale, rounding and tint as mode 1, except that the hue
                // is read from blurConfig.tintHue directly.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                if (outHeight > 300 || outWidth > 300) {
                    int halfHeight = outHeight / 2;
                    int halfWidth = outWidth / 2;
                    while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                        sampleSize *= 2;
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(path, options);
                if (decoded != null) {
                    if (WidgetHelper.getIndexedBoolean("bws_", this.widgetId, context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), false)) {
                        Bitmap grayBitmap = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas grayCanvas = new Canvas(grayBitmap);
                        Paint grayPaint = new Paint();
                        grayPaint.setColorFilter(new ColorMatrixColorFilter(WidgetHelper.createSaturationMatrix(0.0f)));
                        grayCanvas.drawBitmap(decoded, 0.0f, 0.0f, grayPaint);
                        decoded = grayBitmap;
                    }
                    int bitmapWidth = decoded.getWidth();
                    int bitmapHeight = decoded.getHeight();
                    Bitmap rounded = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rounded);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    // As in mode 1, this.width is the mask alpha, not a size.
                    paint.setAlpha(this.width);
                    canvas.drawRoundRect(new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight), 30.0f, 30.0f, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAlpha(255);
                    canvas.drawBitmap(decoded, 0.0f, 0.0f, paint);
                    if (rounded != null) {
                        BlurConfig blurConfig = BlurConfig.load(context);
                        float tintStrength = Math.max(0, Math.min(100, blurConfig.iconTintAlpha)) / 100.0f;
                        if (tintStrength > 0.0f) {
                            int tintColor = Color.HSVToColor(new float[]{blurConfig.tintHue, 1.0f, 1.0f});
                            float red = Color.red(tintColor) / 255.0f;
                            float green = Color.green(tintColor) / 255.0f;
                            float blue = Color.blue(tintColor) / 255.0f;
                            float[] identity = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] tinted = {red * 0.299f, red * 0.587f, red * 0.114f, 0.0f, 0.0f, green * 0.299f, green * 0.587f, green * 0.114f, 0.0f, 0.0f, blue * 0.299f, blue * 0.587f, blue * 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] blended = new float[20];
                            for (int index = 0; index < 20; index++) {
                                blended[index] = (identity[index] * (1.0f - tintStrength)) + (tinted[index] * tintStrength);
                            }
                            Bitmap tintedBitmap = Bitmap.createBitmap(rounded.getWidth(), rounded.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tintedBitmap);
                            Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                            tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                            tintCanvas.drawBitmap(rounded, 0.0f, 0.0f, tintPaint);
                            if (tintedBitmap != rounded) {
                                rounded.recycle();
                            }
                            rounded = tintedBitmap;
                        }
                    }
                    // The constant 3 identifies this branch to the update task.
                    new Handler(Looper.getMainLooper()).post(new ViewWidgetUpdateTask(this.views, this.height, rounded, this.manager, this.widgetId, 3));
                    return;
                }
                return;
            }
            default: {
                // static read, the value is not used
                int initialValue = PhotoLoveSquareR.INITIAL_VALUE;
                // Reached for every mode other than 0, 1 and 2; this is the same pipeline as mode
                // 1, including getEffectiveIconHue.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                if (outHeight > 300 || outWidth > 300) {
                    int halfHeight = outHeight / 2;
                    int halfWidth = outWidth / 2;
                    while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                        sampleSize *= 2;
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(path, options);
                if (decoded != null) {
                    if (WidgetHelper.getIndexedBoolean("bws_", this.widgetId, context.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), false)) {
                        Bitmap grayBitmap = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas grayCanvas = new Canvas(grayBitmap);
                        Paint grayPaint = new Paint();
                        grayPaint.setColorFilter(new ColorMatrixColorFilter(WidgetHelper.createSaturationMatrix(0.0f)));
                        grayCanvas.drawBitmap(decoded, 0.0f, 0.0f, grayPaint);
                        decoded = grayBitmap;
                    }
                    int bitmapWidth = decoded.getWidth();
                    int bitmapHeight = decoded.getHeight();
                    Bitmap rounded = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rounded);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    paint.setAlpha(this.width);
                    canvas.drawRoundRect(new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight), 30.0f, 30.0f, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAlpha(255);
                    canvas.drawBitmap(decoded, 0.0f, 0.0f, paint);
                    if (rounded != null) {
                        BlurConfig blurConfig = BlurConfig.load(context);
                        float tintStrength = Math.max(0, Math.min(100, blurConfig.iconTintAlpha)) / 100.0f;
                        if (tintStrength > 0.0f) {
                            int tintColor = Color.HSVToColor(new float[]{BlurConfig.getEffectiveIconHue(context, blurConfig), 1.0f, 1.0f});
                            float red = Color.red(tintColor) / 255.0f;
                            float green = Color.green(tintColor) / 255.0f;
                            float blue = Color.blue(tintColor) / 255.0f;
                            float[] identity = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] tinted = {red * 0.299f, red * 0.587f, red * 0.114f, 0.0f, 0.0f, green * 0.299f, green * 0.587f, green * 0.114f, 0.0f, 0.0f, 0.299f * blue, 0.587f * blue, blue * 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            float[] blended = new float[20];
                            for (int index = 0; index < 20; index++) {
                                blended[index] = (identity[index] * (1.0f - tintStrength)) + (tinted[index] * tintStrength);
                            }
                            Bitmap tintedBitmap = Bitmap.createBitmap(rounded.getWidth(), rounded.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tintedBitmap);
                            Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                            tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                            tintCanvas.drawBitmap(rounded, 0.0f, 0.0f, tintPaint);
                            if (tintedBitmap != rounded) {
                                rounded.recycle();
                            }
                            rounded = tintedBitmap;
                        }
                    }
                    // The constant 4 identifies the default branch to the update task.
                    new Handler(Looper.getMainLooper()).post(new ViewWidgetUpdateTask(this.views, this.height, rounded, this.manager, this.widgetId, 4));
                    return;
                }
                return;
            }
        }
    }
}
