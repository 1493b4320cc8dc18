/*
 * Reacts to every shared-preference change by refreshing state tied to its target, and ignores
 * which key changed. The kind field picks the target. Kind 0 reloads the blur configuration and
 * three edge settings from the Context and publishes each through BlurConfigStore's holders. Kind
 * 1 asks the GlassPreviewFrame to reapply its art tint. Any other kind recomputes the
 * LiquidGlassCard's corner radius.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.ui.GlassPreviewFrame;
import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    // 0: target is a Context, 1: a GlassPreviewFrame, otherwise a LiquidGlassCard
    public final int kind;
    public final Object target;

    public PreferenceChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            // All four values are read fresh on each change, so observers of BlurConfigStore see
            // every setting, not just the one whose key fired.
            case 0: {
                Context context = (Context) target;
                BlurConfig config = BlurConfig.load(context);
                BlurConfigStore.blurConfig.setValue(config);

                boolean borderCut = BlurConfig.isBorderCut(context);
                BlurConfigStore.borderCut.setValue(borderCut);

                float edgeWidth = BlurConfig.getEdgeWidthDp(context);
                BlurConfigStore.edgeWidthDp.setValue(edgeWidth);

                int edgeAlpha = BlurConfig.getEdgeAlpha(context);
                BlurConfigStore.edgeAlpha.setValue(edgeAlpha);
                break;
            }
            case 1: {
                GlassPreviewFrame frame = (GlassPreviewFrame) target;
                frame.applyArtTint();
                break;
            }
            default: {
                LiquidGlassCard target = (LiquidGlassCard) this.target;
                int flags = LiquidGlassCard.$stable;
                float radius = target.resolveCornerRadius();
                // The outline is invalidated only when the radius actually differs, so changes
                // that leave the radius alone cause no outline work.
                if (radius != target.outlineRadius) {
                    target.outlineRadius = radius;
                    target.invalidateOutline();
                }
                break;
            }
        }
    }
}
