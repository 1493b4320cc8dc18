/*
 * Cuts out the part of a wallpaper bitmap lying behind a card on screen, blurs it through
 * WallpaperBlurHelper, and posts the result with the card and image view to the activity's
 * handler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.google.android.material.card.MaterialCardView;

public final class WallpaperBlurTask implements Runnable {
    public final GlassTutorialActivity activity;
    public final MaterialCardView card;
    public final DisplayMetrics dm;
    public final ImageView imageView;
    public final int left;
    public final int[] locOnScreen;
    public final int top;
    public final Bitmap wallpaper;

    public WallpaperBlurTask(GlassTutorialActivity glassTutorialActivity, DisplayMetrics displayMetrics, Bitmap bitmap, int[] locOnScreen, int left, int top, MaterialCardView materialCardView, ImageView imageView) {
        this.activity = glassTutorialActivity;
        this.dm = displayMetrics;
        this.wallpaper = bitmap;
        this.locOnScreen = locOnScreen;
        this.left = left;
        this.top = top;
        this.card = materialCardView;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            // The larger ratio makes the scaled wallpaper cover the whole display; e.g. a
            // 1080×2400 screen and 2160×2400 wallpaper give scale 1.0, with 1080 px split over
            // both sides, so a view at x 100 maps to wallpaper x 640.
            float max = Math.max((float) this.dm.widthPixels / this.wallpaper.getWidth(), (float) this.dm.heightPixels / this.wallpaper.getHeight());
            float width = (this.wallpaper.getWidth() * max) - this.dm.widthPixels;
            float height = (this.wallpaper.getHeight() * max) - this.dm.heightPixels;
            int round = Math.round((this.locOnScreen[0] + (width / 2.0f)) / max);
            int round2 = Math.round((this.locOnScreen[1] + (height / 2.0f)) / max);
            int round3 = Math.round(this.left / max);
            int round4 = Math.round(this.top / max);
            // Origin is clamped inside the bitmap and size to at least 1 px and no past the edge,
            // so createBitmap gets a valid rectangle even for views partly off-screen.
            int max2 = Math.max(0, Math.min(round, this.wallpaper.getWidth() - 1));
            int max3 = Math.max(0, Math.min(round2, this.wallpaper.getHeight() - 1));
            int max4 = Math.max(1, Math.min(round3, this.wallpaper.getWidth() - max2));
            int max5 = Math.max(1, Math.min(round4, this.wallpaper.getHeight() - max3));
            Bitmap bitmap2 = this.wallpaper;
            Bitmap createBitmap = Bitmap.createBitmap(bitmap2, max2, max3, max4, max5);
            bitmap = WallpaperBlurHelper.blurBitmapFromConfig(this.activity, createBitmap, this.left, this.top, 30.0f);
            // createBitmap can return the source bitmap itself, which is not recycled here.
            if (createBitmap != this.wallpaper) {
                createBitmap.recycle();
            }
        } catch (Throwable ignored) {
        }
        // Posted on success and failure alike; any Throwable above leaves bitmap null.
        this.activity.handler.post(new WidgetUpdateRunnable(this.activity, bitmap, this.card, this.imageView, 1));
    }
}
