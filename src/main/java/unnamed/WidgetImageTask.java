package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * Builds one PhotoCustom widget's photo on a worker thread: decodes the current image, crops it
 * square, applies black and white and the opacity setting, cuts it to the widget's shape, tints
 * it, and puts the name over it. The finished views are pushed from the main looper. With no image
 * (or one that cannot be decoded) the shape is filled with the placeholder colour instead.
 */
public final class WidgetImageTask implements Runnable {
    /** Shape drawables of the photo screen, by shape index (the same order as its shape list). */
    private static final int[] SHAPE_MASKS = {
            R.drawable.bg_i1, R.drawable.bg_i2, R.drawable.bg_i3, R.drawable.bg_i4, R.drawable.bg_i5,
            R.drawable.bg_i6, R.drawable.bg_i7, R.drawable.bg_i8, R.drawable.bg_i9, R.drawable.bg_i10,
            R.drawable.bg_i11, R.drawable.bg_i12, R.drawable.bg_i13, R.drawable.bg_i14, R.drawable.bg_i15,
            R.drawable.bg_i16, R.drawable.bg_i17, R.drawable.bg_i18, R.drawable.bg_i19, R.drawable.bg_i20,
            R.drawable.bg_i21, R.drawable.bg_i22, R.drawable.bg_i23, R.drawable.bg_i24, R.drawable.bg_i25,
            R.drawable.bg_i28};

    public final PhotoCustom widget;
    public final Context context;
    public final int appWidgetId;
    /** Path of the image to show, or null when the widget has none. */
    public final String imagePath;
    /** Shape index saved by the photo screen. */
    public final int shapeIndex;
    public final RemoteViews views;
    public final String nameText;
    /** Side of the widget's square in dp. */
    public final int minDimension;
    /** Name size as a fraction of the image side. */
    public final float textSize;
    /** Vertical name position from -0.42 (top) to 0.42 (bottom). */
    public final float namePositionBias;
    public final AppWidgetManager appWidgetManager;

    public WidgetImageTask(PhotoCustom widget, Context context, int appWidgetId, String imagePath, int shapeIndex,
                           RemoteViews views, String nameText, int minDimension, float textSize,
                           float namePositionBias, AppWidgetManager appWidgetManager) {
        this.widget = widget;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.imagePath = imagePath;
        this.shapeIndex = shapeIndex;
        this.views = views;
        this.nameText = nameText;
        this.minDimension = minDimension;
        this.textSize = textSize;
        this.namePositionBias = namePositionBias;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public final void run() {
        // The image view is 86% of the square (see PhotoCustom.renderWidget). Without size options
        // a 150 dp square is assumed.
        float density = context.getResources().getDisplayMetrics().density;
        int sideDp = minDimension > 0 ? minDimension : 150;
        float imageDp = sideDp * 0.86f;
        int sidePx = Math.max(1, Math.round(imageDp * density));

        Bitmap square = imagePath != null ? decodeSquare(imagePath, sidePx) : null;
        if (square == null) {
            if (imagePath != null) {
                Log.w("PhotoCircle", "Failed to decode image: " + imagePath);
            }
            // Placeholder: the shape filled with the translucent white of the provider.
            square = Bitmap.createBitmap(sidePx, sidePx, Bitmap.Config.ARGB_8888);
            square.eraseColor(PhotoCustom.tintFlags[0]);
        } else {
            if (WidgetHelper.getIndexedBoolean("bwc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                square = grayscale(square);
            }
            int opacity = WidgetHelpers.getIndexedInt("opacity_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 100);
            square = applyOpacity(square, opacity);
        }

        Bitmap shaped = cropToShape(square);
        shaped = PhotoCustom.applyTint(context, shaped);

        views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
        views.setImageViewBitmap(R.id.widgetImage, shaped);
        if (nameText == null || nameText.isEmpty()) {
            views.setViewVisibility(R.id.widgetNameText, View.GONE);
        } else {
            // Same rules as the photo screen's preview: the text is a fraction of the image side,
            // and the bias maps -0.42..0.42 onto the free space above the text.
            float nameDp = imageDp * textSize / 4f;
            views.setViewVisibility(R.id.widgetNameText, View.VISIBLE);
            views.setTextViewText(R.id.widgetNameText, nameText);
            views.setTextViewTextSize(R.id.widgetNameText, TypedValue.COMPLEX_UNIT_DIP, nameDp);
            float free = Math.max(0f, imageDp - nameDp * 1.3f);
            float normalized = (namePositionBias + 0.42f) / 0.84f;
            views.setViewLayoutMargin(R.id.widgetNameText, RemoteViews.MARGIN_TOP,
                    Math.max(0f, Math.min(1f, normalized)) * free, TypedValue.COMPLEX_UNIT_DIP);
        }
        new Handler(Looper.getMainLooper()).post(() -> WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views));
    }

    /** Decodes the image at about size x size and crops its centre square; null when unreadable. */
    private static Bitmap decodeSquare(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int side = Math.min(decoded.getWidth(), decoded.getHeight());
        int left = (decoded.getWidth() - side) / 2;
        int top = (decoded.getHeight() - side) / 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(decoded, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        decoded.recycle();
        return out;
    }

    private static Bitmap grayscale(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(WidgetHelper.createSaturationMatrix(0f)));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        source.recycle();
        return out;
    }

    /** Opacity is clamped to 25..100 percent, as on the photo screen's preview. */
    private static Bitmap applyOpacity(Bitmap source, int opacity) {
        int percent = Math.max(25, Math.min(100, opacity));
        if (percent == 100) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(Math.round(percent * 255f / 100f));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        source.recycle();
        return out;
    }

    /**
     * Cuts the square to the saved shape. The shapes that PhotoCustom draws as paths use its crop
     * methods; circle and square are drawn here; every other shape uses its shape drawable as a
     * mask.
     */
    private Bitmap cropToShape(Bitmap square) {
        switch (shapeIndex) {
            case 0:
                return cropToOval(square);
            case 1:
                return PhotoCustom.cropToRoundedRect(context, square);
            case 3:
                return PhotoCustom.cropToBlob(context, square);
            case 4:
                return square;
            case 8:
                return PhotoCustom.cropToCloud(context, square);
            case 9:
                return PhotoCustom.cropToCog(context, square);
            case 10:
                return PhotoCustom.cropToSunburst(context, square);
            case 11:
                return PhotoCustom.cropToFlower(context, square);
            case 16:
                return PhotoCustom.cropToScallop(context, square);
            default:
                return cropToMask(square);
        }
    }

    private static Bitmap cropToOval(Bitmap square) {
        Bitmap out = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, square.getWidth(), square.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return out;
    }

    private Bitmap cropToMask(Bitmap square) {
        int index = shapeIndex >= 0 && shapeIndex < SHAPE_MASKS.length ? shapeIndex : 0;
        Drawable mask = ContextCompat.getDrawable(context, SHAPE_MASKS[index]);
        if (mask == null) {
            return cropToOval(square);
        }
        Bitmap out = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        mask.setBounds(0, 0, square.getWidth(), square.getHeight());
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return out;
    }
}
