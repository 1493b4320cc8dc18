package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;
import com.renroza.liquidglass.widgets.helper.LiquidGlassRenderer;

/**
 * Renders one template's swatch on the glass screen's render thread: the template's glass over a
 * copy of the 160 px preview photo. The result (null on failure) goes back to the UI thread, which
 * drops it when the render generation moved on.
 */
public final class SwatchRenderTask implements Runnable {
    private static final int SIZE_PX = 160;

    public final BlurConfigActivity activity;
    public final int generation;
    public final int templateIndex;
    public final Context context;
    public final Bitmap source;
    public final GlassTemplate template;

    public SwatchRenderTask(BlurConfigActivity activity, int generation, int templateIndex, Context context,
                            Bitmap source, GlassTemplate template) {
        this.activity = activity;
        this.generation = generation;
        this.templateIndex = templateIndex;
        this.context = context;
        this.source = source;
        this.template = template;
    }

    @Override
    public final void run() {
        Bitmap result = null;
        // A render queued before the last cancel is skipped; the UI side clears its pending mark.
        if (generation == activity.renderGeneration) {
            try {
                // The pipeline may recycle its input, so it gets its own copy of the shared photo.
                Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
                float density = context.getResources().getDisplayMetrics().density;
                result = LiquidGlassRenderer.render(context, copy, SIZE_PX, SIZE_PX, template.toConfig(), density,
                        template.cornerRadius, template.borderCut ? -1f : template.edgeWidthDp,
                        template.borderCut ? -1 : template.edgeAlpha, true);
            } catch (Throwable t) {
                Log.w("BlurConfigActivity", "Swatch " + templateIndex + " failed: " + t);
                result = null;
            }
        }
        activity.runOnUiThread(new DeferredBindTask(activity, generation, result, templateIndex, template));
    }
}
