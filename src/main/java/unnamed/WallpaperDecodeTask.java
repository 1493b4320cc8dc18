/*
 * Runs one of three jobs, selected by the constructor used. Mode 1 decodes a photo file to a size
 * fitted to a wallpaper engine, mode 0 applies that decoded bitmap to the engine, and mode 2
 * retries sizing a mode preview. Mode 1 works out the target size, decodes with power-of-two
 * subsampling and a center crop, then posts a mode-0 task with the result, which may be null, to
 * the engine's main handler. Mode 0 drops results that no longer fit the engine's surface, retries
 * empty decodes a limited number of times, and otherwise swaps in the new bitmap and requests a
 * frame. The three int fields mean different things in each mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.renroza.liquidglass.widgets.helper.ModePreview;

import java.io.File;

/**
 * Decodes a wallpaper photo and hands it to the engine, or retries sizing a mode preview.
 */
public final class WallpaperDecodeTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int width;
    public final int height;
    public final int offset;

    /** Applies a decoded photo to the engine. */
    public WallpaperDecodeTask(GlassWallpaperEngine target, int surfaceWidth, int surfaceHeight, Bitmap decodedWallpaper, int captureWidth) {
        this.mode = 0;
        this.target = target;
        this.width = surfaceWidth;
        this.height = surfaceHeight;
        this.payload = decodedWallpaper;
        this.offset = captureWidth;
    }

    /** Decodes the photo at the given path. */
    public WallpaperDecodeTask(GlassWallpaperEngine target, int surfaceWidth, String surfaceHeight, int decodedWallpaper, int captureWidth) {
        // The String argument becomes the payload that mode 1 reads as the photo path; the next
        // int is the expected height and the last int the base decode width.
        this.mode = 1;
        this.target = target;
        this.width = surfaceWidth;
        this.payload = surfaceHeight;
        this.height = decodedWallpaper;
        this.offset = captureWidth;
    }

    /** Retries sizing a mode preview. */
    public WallpaperDecodeTask(View root, VideoView fallback, int action, int preview, int extra) {
        this.mode = 2;
        this.target = root;
        this.payload = fallback;
        this.width = action;
        this.height = preview;
        this.offset = extra;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GlassWallpaperEngine target = (GlassWallpaperEngine) this.target;
                int surfaceWidth = this.width;
                int surfaceHeight = this.height;
                Bitmap decodedWallpaper = (Bitmap) this.payload;
                int captureWidth = this.offset;
                // The flag is cleared before any early return, so every outcome of this mode
                // resets it.
                target.rendering = false;
                
                // A result decoded for a different surface size, or one overtaken by a reload
                // request or by engine teardown, is thrown away. A live engine is then marked for
                // reload and asked to render again.
                if (target.destroyed || target.needsReload || surfaceWidth != target.surfaceWidth || surfaceHeight != target.surfaceHeight) {
                    if (decodedWallpaper != null) decodedWallpaper.recycle();
                    if (!target.destroyed) {
                        target.needsReload = true;
                        target.maybeRender();
                    }
                    return;
                }

                if (decodedWallpaper == null) {
                    Log.w("GlassWallpaperService", "Photo decode came back empty — keeping the current one and retrying (attempt " + (target.idleFrames + 1) + ")");
                    // Retries are scheduled 600 ms apart while the counter is below 4, so at most
                    // four retries follow a run of empty decodes. After that the current bitmap
                    // stays in place and no further retry is scheduled here.
                    if (target.idleFrames < 4) {
                        target.idleFrames++;
                        target.needsReload = true;
                        target.mainHandler.postDelayed(new HandlerPost(target, 4), 600);
                    }
                    return;
                }

                // A good decode resets the retry counter, and the previous bitmap is recycled
                // before it is replaced, which releases its memory.
                target.idleFrames = 0;
                Bitmap prev = target.wallpaperBitmap;
                if (prev != null && !prev.isRecycled()) {
                    prev.recycle();
                }

                target.wallpaperBitmap = decodedWallpaper;
                // pendingFrames receives the clamped extra width that the bitmap was decoded with
                // beyond the base width.
                target.pendingFrames = captureWidth;
                target.onWallpaperLoaded();
                if (target.needsRedraw) target.updateBlurRect();
                target.requestFrame();
                return;
                
            case 1:
                GlassWallpaperEngine task = (GlassWallpaperEngine) this.target;
                int targetSurfaceWidth = this.width;
                String photoPath = (String) this.payload;
                int expectedSurfaceHeight = this.height;
                int targetOffset = this.offset;
                int overdecodeExtra = 0;
                
                // A first bounds-only pass scales the photo to the expected height and measures
                // how much wider than the engine's surface it becomes. For example, a 4000x3000
                // photo at height 2400 scales by 0.8 to 3200 wide, which on a 1080-wide surface
                // gives an extra of 2120.
                if (photoPath != null && expectedSurfaceHeight > 0 && task.surfaceWidth > 0) {
                    try {
                        BitmapFactory.Options bo = new BitmapFactory.Options();
                        bo.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoPath, bo);
                        
                        if (bo.outWidth > 0 && bo.outHeight > 0) {
                            float scale = (float) expectedSurfaceHeight / (float) bo.outHeight;
                            int scaledW = Math.round(bo.outWidth * scale);
                            overdecodeExtra = Math.max(0, scaledW - task.surfaceWidth);
                        }
                    } catch (Exception ignored) {}
                }
                
                // The extra is capped by the width field. With the example above and a cap of
                // 1080, clampedExtra is 1080, and a base width of 1080 gives an effective width of
                // 2160.
                int clampedExtra = Math.min(targetSurfaceWidth, overdecodeExtra);
                int effectiveWidth = targetOffset + clampedExtra;
                Bitmap scaledBitmap = null;
                
                if (effectiveWidth > 0 && expectedSurfaceHeight > 0 && photoPath != null) {
                    // A missing file is logged and leaves the result null, which mode 0 then
                    // handles as an empty decode.
                    if (!(new File(photoPath)).exists()) {
                        Log.w("GlassWallpaperService", "Wallpaper photo missing: " + photoPath);
                    } else {
                        try {
                            BitmapFactory.Options bo = new BitmapFactory.Options();
                            bo.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(photoPath, bo);
                            
                            if (bo.outWidth > 0 && bo.outHeight > 0) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                int sampleSize = 1;
                                int preW = bo.outWidth;
                                int preH = bo.outHeight;
                                
                                // The sample size doubles only while halving again keeps both
                                // sides at or above the target, and it stays 1 for an image
                                // already smaller than the target. An 8000x6000 photo against
                                // 2160x2400 gets 2 (4000x3000), because 4 would give only 2000
                                // wide.
                                while (preW / (sampleSize * 2) >= effectiveWidth && preH / (sampleSize * 2) >= expectedSurfaceHeight) {
                                    sampleSize *= 2;
                                }
                                
                                opts.inSampleSize = sampleSize;
                                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap raw = BitmapFactory.decodeFile(photoPath, opts);
                                
                                if (raw != null) {
                                    scaledBitmap = GlassWallpaperEngine.centerCropBitmap(raw, effectiveWidth, expectedSurfaceHeight);
                                    // raw is recycled only when the crop produced a separate
                                    // bitmap, since otherwise raw is the result itself.
                                    if (scaledBitmap != raw) raw.recycle();
                                }
                            }
                        } catch (OutOfMemoryError | Exception e) {
                            // Running out of memory is caught along with exceptions, so a failed
                            // decode still leads to a null result being posted.
                            Log.e("GlassWallpaperService", "decodePhoto failed", e);
                        }
                    }
                }
                
                // The base width goes back as the surface width that mode 0 compares against the
                // engine, and the clamped extra travels as the capture width.
                task.mainHandler.post(new WallpaperDecodeTask(task, targetOffset, expectedSurfaceHeight, scaledBitmap, clampedExtra));
                return;
                
            default:
                // Mode 2 passes the stored view, the VideoView and the three ints to
                // ModePreview.sizeRetry unchanged.
                ModePreview.sizeRetry((View) this.target, (VideoView) this.payload, this.width, this.height, this.offset);
        }
    }
}
