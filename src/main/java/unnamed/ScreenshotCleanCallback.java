/*
 * Checks a screenshot taken while configuring a widget for glass still on screen before the
 * capture is used. It samples the crop rectangle for opaque magenta pixels and, failing that, each
 * candidate's bounds for pixels whose palette index equals that candidate's position; 20% or more
 * counts as still present. A dirty shot is retried after 260 ms until attempt reaches 3, then
 * candidates are restored and the activity closes. A clean shot goes to the blur handler for
 * cropping, and a capture error falls back to WallpaperBlurTask2.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.CapturePalette;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class ScreenshotCleanCallback implements BitmapCallback {
    public final WidgetConfigureActivity activity;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final int attempt;
    public final GlassAccessibilityService service;

    public ScreenshotCleanCallback(int left, int top, int width, int height, int attempt, WidgetConfigureActivity activity, GlassAccessibilityService service) {
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.attempt = attempt;
        this.service = service;
    }

    @Override
    public void onBitmap(Bitmap bmp) {
        WidgetConfigureActivity activity = this.activity;
        int left = this.left;
        int top = this.top;
        int width = this.width;
        int height = this.height;
        int attempt = this.attempt;

        // Once the activity has finished, nothing downstream takes the bitmap, so it is recycled
        // here.
        if (activity.finished) {
            bmp.recycle();
            return;
        }

        // Check whether a widget is still visible: sample the crop area and
        // count glass-like pixels. At 20% or more the screenshot is not clean.
        boolean glassPresent = false;
        try {
            int cropX = Math.max(0, left);
            int cropY = Math.max(0, top);
            // The crop is clipped to the bitmap: left -10 and width 100 on a 1080-wide bitmap give
            // cropX 0 and cropW 90.
            int cropW = Math.min(bmp.getWidth(), left + width) - cropX;
            int cropH = Math.min(bmp.getHeight(), top + height) - cropY;

            if (cropW >= 4 && cropH >= 4) {
                // A stride of a 24th per side gives about 24 samples per axis: a 480x240 crop uses
                // steps 20 and 10, 576 pixels in all.
                int stepX = Math.max(1, cropW / 24);
                int stepY = Math.max(1, cropH / 24);
                int sampled = 0;
                int opaque = 0;
                for (int py = cropY; py < cropY + cropH; py += stepY) {
                    for (int px = cropX; px < cropX + cropW; px += stepX) {
                        sampled++;
                        int pc = bmp.getPixel(px, py);
                        if (GlassAccessibilityService.isOpaqueMagenta(pc)) opaque++;
                    }
                }
                // Integer percentage: 115 of 576 gives 19 and fails, 116 gives 20 and passes.
                if (sampled > 0 && opaque * 100 / sampled >= 20) {
                    glassPresent = true;
                }
            }
        } catch (Exception ignored) {}

        // Also check each candidate widget's region: if 20% or more of its
        // sampled pixels map to that candidate's palette index, it is still shown.
        if (!glassPresent && activity.candidateBounds != null) {
            // Candidate ci takes its bounds from the same index of candidateBounds; a null entry
            // is skipped.
            for (int ci = 0; ci < activity.candidateIds.size(); ci++) {
                Rect b = activity.candidateBounds[ci];
                if (b == null) continue;
                try {
                    int cx = Math.max(0, b.left);
                    int cy = Math.max(0, b.top);
                    // Width runs from the clamped left to b.right, capped at the bitmap edge, so a
                    // box starting off-screen is trimmed rather than shifted.
                    int cw = Math.min(bmp.getWidth() - cx, b.right - cx);
                    int ch = Math.min(bmp.getHeight() - cy, b.bottom - cy);
                    if (cw < 4 || ch < 4) continue;
                    // Candidate regions use 16 steps per axis, coarser than the 24 used for the
                    // crop area.
                    int stepX = Math.max(1, cw / 16);
                    int stepY = Math.max(1, ch / 16);
                    int sampled = 0;
                    int sameDominant = 0;
                    for (int py = cy; py < cy + ch; py += stepY) {
                        for (int px = cx; px < cx + cw; px += stepX) {
                            sampled++;
                            int pc = bmp.getPixel(px, py);
                            int dom = CapturePalette.index(pc);
                            // Only pixels whose palette index equals this candidate's own position
                            // count toward its total.
                            if (dom == ci) sameDominant++;
                        }
                    }
                    if (sampled > 0 && sameDominant * 100 / sampled >= 20) {
                        glassPresent = true;
                        // One matching candidate is enough; later ones are not checked.
                        break;
                    }
                } catch (Exception ignored) {}
            }
        }
        if (glassPresent) {
            bmp.recycle();
            // A widget is still on screen: take another shot, giving up once
            // the attempt count reaches 3.
            if (attempt >= 3) {
                // With a first attempt of 0, shots 0 through 3 are checked, four in all, before
                // giving up.
                Log.w("WidgetConfigure", "Clean capture timed out; preserving previous glass");
                activity.logTiming("uncleared");
                activity.restoreCandidates();
                activity.refreshWidgetProvider();
                activity.finish();
            } else {
                int nextAttempt = attempt + 1;
                Log.d("WidgetConfigure", "Clean shot " + nextAttempt + ": a widget is still on screen — looking again");
                // The retry carries the same crop rectangle and the incremented attempt.
                activity.uiHandler.postDelayed(new WidgetUpdateTask3(left, top, width, height, nextAttempt, activity, service), 260);
            }
            return;
        }

        // First-shot success is labelled "clean"; later ones build a label from "clean+" and the
        // attempt.
        activity.markTiming(attempt == 0 ? "clean" : StringFormatter.formatWithSuffix("clean+", attempt));
        StringBuilder cropInfo = new StringBuilder("Clean screenshot captured, cropping ").append(left).append(",");
        WidgetHelpers.appendAll(cropInfo, top, " ", width, "x");
        WidgetHelper.logDebug(cropInfo, height, "WidgetConfigure");
        // The bitmap is passed on to CropBakeTask rather than recycled.
        activity.blurHandler.post(new CropBakeTask(activity,
                this.left, bmp, this.top, this.width, this.height));
    }

    @Override
    public void onError(String error) {
        // No bitmap arrives on failure; candidates are restored and the same rectangle goes to
        // WallpaperBlurTask2 instead of a crop.
        Log.e("WidgetConfigure", "Clean screenshot failed: " + error);
        activity.restoreCandidates();
        activity.blurHandler.post(new WallpaperBlurTask2(activity, left, top, width, height));
    }
}
