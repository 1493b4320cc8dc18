package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;

/**
 * Pre-draw work. For a glass container it re-records the backdrop under the glass before each
 * frame. For the glass screen, kind 0 keeps the preview icon centred on the (draggable) preview
 * glass, and kind 1 renders the swatches of the visible templates once a redraw was requested.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final BlurConfigActivity activity;
    public final RoundedFrameLayout container;

    public PreDrawListener(BlurConfigActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.container = null;
    }

    public PreDrawListener(RoundedFrameLayout container) {
        this.kind = -1;
        this.activity = null;
        this.container = container;
    }

    @Override
    public boolean onPreDraw() {
        if (container != null) {
            LiquidGlassRenderer2 renderer = container.blurNode;
            if (renderer != null) {
                renderer.recordBackdrop();
                container.invalidate();
            }
            return true;
        }
        BlurConfigActivity a = this.activity;
        if (kind == 0) {
            ImageView icon = a.previewIcon;
            View glass = a.mainGlassView;
            if (icon != null && glass != null && icon.getWidth() > 0) {
                // Centres follow the glass, including its drag translation.
                float glassX = glass.getX() + glass.getWidth() / 2f;
                float glassY = glass.getY() + glass.getHeight() / 2f;
                icon.setTranslationX(glassX - (icon.getLeft() + icon.getWidth() / 2f));
                icon.setTranslationY(glassY - (icon.getTop() + icon.getHeight() / 2f));
            }
            return true;
        }
        if (a.redrawPending && a.templateGrid != null && a.swatchCache != null) {
            a.redrawPending = false;
            for (Object item : a.filteredIndices) {
                int index = (Integer) item;
                if (a.swatchCache.get(index) == null && a.isTemplateVisible(index)) {
                    a.renderSwatchAsync(index, (GlassTemplate) a.glassTemplates.get(index));
                }
            }
        }
        return true;
    }
}
