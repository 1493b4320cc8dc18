/*
 * Builds a widget photo bitmap off the main thread and hands it to the main looper for display.
 * run reads per-widget settings for black-and-white, animation and opacity. It decodes the image
 * at a reduced sample size and scales it to cover the widget. It then applies, in order, opacity,
 * hue tint, a rounded-corner center crop and a final memory cap. A missing path or failed decode
 * falls back to a filled bitmap of the widget size. Each stage returns a new bitmap and recycles
 * its input, so an input bitmap must not be used after it is passed on.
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

public final class PhotoWidgetRenderer implements Runnable {
    public final Context context;
    public final int widgetId;
    public final String imagePath;
    public final int width;
    public final int height;
    public final float cornerRadius;
    public final RemoteViews views;
    public final AppWidgetManager appWidgetManager;

    public PhotoWidgetRenderer(PhotoCustomDuplicate duplicate, Context context, int widgetId, String imagePath, int width, int height, float cornerRadius, RemoteViews views, AppWidgetManager appWidgetManager) {
        this.context = context;
        this.widgetId = widgetId;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public final void run() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Both settings come from the "WidgetPrefsc" preferences, keyed by prefix plus widgetId.
        // They default to colour and animation type 0.
        boolean blackAndWhite = WidgetHelper.getBooleanForWidget("bwc_", widgetId, sharedPreferences, false);
        int animationType = WidgetHelpers.getIntForWidget("animationc_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);

        Bitmap bitmap;
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels, so the sample
            // size can be chosen first.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // Example: a 4000x3000 image needs 48,000,000 bytes, which is over the limit. One
            // halving gives 2000x1500, or 12,000,000 bytes, so sampleSize ends at 2.
            int sampleSize = 1;
            // Halve the decoded size until an ARGB_8888 copy fits the memory limit
            for (long totalBytes = (long) outWidth * outHeight * 4L; totalBytes > 15552000L; totalBytes = (long) outHeight * outWidth * 4L) {
                sampleSize *= 2;
                outWidth /= 2;
                outHeight /= 2;
            }
            // When the halved size still exceeds the widget, the smaller of the two rounded ratios
            // can raise the sample size further. Example: 2000x1500 into a 400x300 widget gives
            // round(1500/300)=5 and round(2000/400)=5, so inSampleSize is max(2, 5) = 5.
            options.inSampleSize = Math.max(1,
                    outHeight > height || outWidth > width
                    ? Math.max(sampleSize, Math.min(Math.round((float) outHeight / height), Math.round((float) outWidth / width))) : sampleSize);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            options.inScaled = false;
            Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
            // The filled fallback bitmap keeps the later stages working on a bitmap of the widget
            // size.
            if (decoded == null) {
                Log.w("PhotoCircle", "Failed to decode image: ".concat(imagePath));
                bitmap = PhotoCustomDuplicate.createFilledBitmap(width, height);
            } else {
                float aspectRatio = (float) decoded.getWidth() / decoded.getHeight();
                float targetWidth = width;
                float targetHeight = height;
                int scaledWidth;
                int scaledHeight;
                // Center-crop sizing picks the axis that makes the bitmap cover the widget.
                // Example: 1600x900 (aspect 1.78) into 400x400 is wider than the target, so height
                // is 400 and width is (int)(400*1.78) = 711.
                if (aspectRatio > targetWidth / targetHeight) {
                    scaledWidth = (int) (targetHeight * aspectRatio);
                    scaledHeight = height;
                } else {
                    scaledHeight = (int) (targetWidth / aspectRatio);
                    scaledWidth = width;
                }
                bitmap = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
                // createScaledBitmap can return the same object when no scaling is needed.
                // Recycling it then would destroy the result.
                if (bitmap != decoded) {
                    decoded.recycle();
                }
                Log.d("PhotoCircle", "Scaled image for centerCrop: " + imagePath + " to " + scaledWidth + "x" + scaledHeight);
            }
            if (blackAndWhite) {
                // Redraws through a zero-saturation color matrix into a fresh ARGB_8888 bitmap of
                // the same size.
                Bitmap bwBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bwBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                bitmap = bwBitmap;
            }
        } else {
            bitmap = PhotoCustomDuplicate.createFilledBitmap(width, height);
        }

        int wallpaperOpacity = WidgetHelpers.getIntForWidget("opacity_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 100);
        // The order matters. Opacity and tint act on the full scaled image, and only then does
        // applyRoundedCorners crop it to the widget size.
        bitmap = applyWallpaperOpacity(bitmap, wallpaperOpacity);
        bitmap = applyIconColorTint(bitmap, context);
        float cornerRadiusPx = BlurConfig.load(context).getCornerRadiusPx(cornerRadius) * 1.0f;
        bitmap = applyRoundedCorners(bitmap, cornerRadiusPx);
        bitmap = constrainBitmapSize(bitmap);
        int finalAnimationType = animationType;
        // RemoteViews updates are posted to the main looper. This run may execute on another
        // thread.
        new Handler(Looper.getMainLooper()).post(new ViewWidgetUpdateTask(views, bitmap, finalAnimationType, appWidgetManager, widgetId, 0));
    }

    private Bitmap applyRoundedCorners(Bitmap bitmap, float cornerRadius) {
        // A null bitmap or a non-positive widget size returns the input unchanged, and nothing is
        // recycled.
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;

        Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        RectF rect = new RectF(0, 0, width, height);
        // The rounded rectangle acts as a mask. Negative radii are clamped to 0, which gives
        // square corners.
        canvas.drawRoundRect(rect, Math.max(0.0f, cornerRadius), Math.max(0.0f, cornerRadius), paint);

        // SRC_IN keeps only the pixels that land inside the mask just drawn, and it keeps their
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The source region is the centered part that maps to the widget at this scale. Example:
        // 711x400 into 400x400 gives scale = max(0.56, 1.0) = 1.0. The region is 400x400 with srcX
        // = (711-400)/2 = 155 and srcY = 0.
        float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);

        int scaledDstWidth = Math.max(1, Math.round(width / scale));
        int scaledDstHeight = Math.max(1, Math.round(height / scale));
        int srcX = Math.max(0, (srcWidth - scaledDstWidth) / 2);
        int srcY = Math.max(0, (srcHeight - scaledDstHeight) / 2);
        // Clamping the copy size keeps the region inside the source when rounding makes it
        // slightly too large.
        int copyWidth = Math.min(scaledDstWidth, srcWidth - srcX);
        int copyHeight = Math.min(scaledDstHeight, srcHeight - srcY);

        Rect srcRect = new Rect(srcX, srcY, srcX + copyWidth, srcY + copyHeight);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        if (roundedBitmap != bitmap) {
            bitmap.recycle();
        }

        return roundedBitmap;
    }

    private Bitmap applyWallpaperOpacity(Bitmap bitmap, int highlightOpacity) {
        if (bitmap == null) return null;

        // Opacity is clamped to 25..100, so a stored 10 behaves as 25. At 100 the input bitmap is
        // returned as is.
        int safeOpacity = Math.max(25, Math.min(100, highlightOpacity));

        if (safeOpacity < 100) {
            // Maps the 0..100 percentage onto a 0..255 paint alpha through
            // WidgetHelpers.roundScaled.
            int alpha = WidgetHelpers.roundScaled(safeOpacity, 100f, 255f);
            Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(alphaBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            if (alphaBitmap != bitmap) {
                bitmap.recycle();
            }
            return alphaBitmap;
        }
        return bitmap;
    }

    private Bitmap applyIconColorTint(Bitmap bitmap, Context context) {
        if (bitmap == null) return null;

        BlurConfig config = BlurConfig.load(context);
        float clampedAlpha = Math.max(0, Math.min(100, config.iconTintAlpha));
        float normalized = clampedAlpha / 100.0f;

        // A tint strength of 0, including negative values clamped to 0, skips the extra bitmap
        // entirely.
        if (normalized <= 0) {
            return bitmap;
        }

        // The tint is the configured hue at full saturation and value.
        int tintColor = Color.HSVToColor(new float[]{config.tintHue, 1f, 1f});
        float tintR = Color.red(tintColor) / 255f;
        float tintG = Color.green(tintColor) / 255f;
        float tintB = Color.blue(tintColor) / 255f;

        float[] identityMatrix = {
                1f, 0, 0, 0, 0,
                0, 1f, 0, 0, 0,
                0, 0, 1f, 0, 0,
                0, 0, 0, 1f, 0
        };

        // Each color row multiplies the pixel's luma, from the 0.299/0.587/0.114 weights, by one
        // tint channel, giving a monochrome image in the tint hue. The alpha row is the identity.
        float[] tintMatrix = {
                tintR * 0.299f, tintR * 0.587f, tintR * 0.114f, 0, 0,
                tintG * 0.299f, tintG * 0.587f, tintG * 0.114f, 0, 0,
                tintB * 0.299f, tintB * 0.587f, tintB * 0.114f, 0, 0,
                0, 0, 0, 1f, 0
        };

        float[] blended = new float[20];
        for (int i = 0; i < 20; i++) {
            // Linear blend of the two matrices. Example: at strength 0.5 the first entry is 0.5*1
            // + 0.5*tintR*0.299. Both alpha rows are identical, so alpha is unchanged at any
            // strength.
            blended[i] = identityMatrix[i] * (1.0f - normalized) + tintMatrix[i] * normalized;
        }

        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        Paint paint = MiscUtils.createAntiAliasPaint(true);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (tinted != bitmap) {
            bitmap.recycle();
        }
        return tinted;
    }

    private Bitmap constrainBitmapSize(Bitmap bitmap) {
        if (bitmap == null) return null;

        long bytesPerPixel = 4L;
        long totalBytes = (long) bitmap.getWidth() * (long) bitmap.getHeight() * bytesPerPixel;
        long maxBitmapBytes = 15_552_000L;

        // After applyRoundedCorners with a positive size, the bitmap is width by height. So this
        // only acts when the widget size itself exceeds the limit.
        if (totalBytes > maxBitmapBytes) {
            // Both sides shrink by the square root of the ratio, so the area scales by the ratio.
            // Example: 3000x2000 is 24,000,000 bytes, the scale is sqrt(0.648) ≈ 0.805, and the
            // result is 2415x1610, about the limit.
            float scale = (float) Math.sqrt((double) maxBitmapBytes / (double) totalBytes);
            int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

            Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (resized != bitmap) {
                bitmap.recycle();
            }
            Log.d("PhotoCircle", MiscUtils.formatIntPair(newWidth, newHeight, "Downscaled bitmap to ", "x", " to fit memory limit (alpha preserved)"));
            return resized;
        }

        return bitmap;
    }
}
