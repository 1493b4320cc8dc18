/*
 * Runs one of two jobs for the blur configuration activity, chosen by taskId: 0 recomputes the
 * sheet heights through the activity's static helper, and any other value rebuilds the foreground
 * overlay of the main glass preview. The rebuild reads settings from the activity's sliders,
 * falling back to stored BlurConfig values where a slider is absent. It collects up to three
 * drawables in order: an edge layer (border cut or glow ring), an optional dark or light wash, and
 * an optional tint. It then installs nothing, the single drawable, or a LayerDrawable stacking
 * them.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;

public final class BlurConfigRefreshTask implements Runnable {
    /**
     * Selects the job in run(): 0 means sheet heights, and every other value means the preview
     * rebuild.
     */
    public final int taskId;
    public final BlurConfigActivity activity;

    public BlurConfigRefreshTask(BlurConfigActivity blurConfigActivity, int taskId) {
        this.taskId = taskId;
        this.activity = blurConfigActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BlurConfigActivity blurConfigActivity = this.activity;
        switch (this.taskId) {
            case 0:
                BlurConfigActivity.updateSheetHeights(blurConfigActivity);
                break;
            default:
                // Rebuilds the preview foreground layers from the current settings
                blurConfigActivity.frameQueued = false;
                if (!blurConfigActivity.isFinishing() && !blurConfigActivity.isDestroyed()) {
                    float cornerRadius = blurConfigActivity.defaultCornerRadiusPx;
                    // The negated comparison also catches NaN, so a negative or NaN default radius
                    // falls back to 23 dp converted to pixels.
                    if (!(cornerRadius >= 0.0f)) {
                        cornerRadius = blurConfigActivity.dpToPx(23.0f);
                    }
                    ArrayList arrayList = new ArrayList();
                    boolean borderCut = blurConfigActivity.borderCut;
                    DisplayMetrics displayMetrics = blurConfigActivity.getResources().getDisplayMetrics();
                    float density = displayMetrics.density;
                    // The border cut and the glow ring exclude each other; when borderCut is set,
                    // the edge sliders are not read at all.
                    if (borderCut) {
                        arrayList.add(new BorderCutDrawable(cornerRadius, density));
                    } else {
                        Slider slider = blurConfigActivity.edgeWidthSlider;
                        float edgeWidth = slider != null ? slider.getValue() : BlurConfig.getEdgeWidthDp(blurConfigActivity);
                        Slider slider2 = blurConfigActivity.edgeAlphaSlider;
                        int edgeAlpha = slider2 != null ? (int) slider2.getValue() : BlurConfig.getEdgeAlpha(blurConfigActivity);
                        // A glow is added only when both width and alpha are positive; alpha is a
                        // 0 to 100 value scaled to a fraction, e.g. 40 becomes 0.4f.
                        if (edgeWidth > 0.0f && edgeAlpha > 0) {
                            arrayList.add(new GlowRingDrawable(cornerRadius, density, edgeWidth, edgeAlpha / 100.0f));
                        }
                    }
                    // Mode 1 adds a black wash with base alpha 90 and mode 2 a white wash with
                    // base alpha 60, each scaled by the intensity slider (50 when absent); any
                    // other mode adds no wash.
                    if (blurConfigActivity.darkLightMode == 1) {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        Slider slider3 = blurConfigActivity.darkLightIntensitySlider;
                        gradientDrawable.setColor(Color.argb(BlurConfig.scaledDarkLightAlpha(90, Math.round(slider3 != null ? slider3.getValue() : 50.0f)), 0, 0, 0));
                        gradientDrawable.setCornerRadius(cornerRadius);
                        arrayList.add(gradientDrawable);
                    } else if (blurConfigActivity.darkLightMode == 2) {
                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
                        Slider slider4 = blurConfigActivity.darkLightIntensitySlider;
                        gradientDrawable2.setColor(Color.argb(BlurConfig.scaledDarkLightAlpha(60, Math.round(slider4 != null ? slider4.getValue() : 50.0f)), 255, 255, 255));
                        gradientDrawable2.setCornerRadius(cornerRadius);
                        arrayList.add(gradientDrawable2);
                    }
                    // A tint alpha of 0 or less adds no tint layer.
                    int tintAlpha = (int) blurConfigActivity.tintAlphaSlider.getValue();
                    if (tintAlpha > 0) {
                        int tintColor = blurConfigActivity.tintRgb;
                        // A tintRgb of 0 means no explicit color, so the hue slider is used at
                        // full saturation and value; hue 120 gives pure green.
                        if (tintColor == 0) {
                            tintColor = Color.HSVToColor(new float[]{blurConfigActivity.tintHueSlider.getValue(), 1.0f, 1.0f});
                        }
                        // Only the RGB channels of the chosen color are kept; its alpha is
                        // replaced by the slider's tint alpha.
                        int argb = Color.argb(tintAlpha, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor));
                        GradientDrawable gradientDrawable3 = new GradientDrawable();
                        gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable3.setColor(argb);
                        gradientDrawable3.setCornerRadius(cornerRadius);
                        arrayList.add(gradientDrawable3);
                    }
                    blurConfigActivity.updateTemplateMatch();
                    // The list order decides stacking in the LayerDrawable: later layers draw over
                    // earlier ones, so the tint sits above the wash, which sits above the edge
                    // layer.
                    if (arrayList.isEmpty()) {
                        blurConfigActivity.mainGlassView.setForeground(null);
                    } else if (arrayList.size() == 1) {
                        blurConfigActivity.mainGlassView.setForeground((Drawable) arrayList.get(0));
                    } else {
                        View view = blurConfigActivity.mainGlassView;
                        view.setForeground(new LayerDrawable((Drawable[]) arrayList.toArray(new Drawable[0])));
                    }
                }
                break;
        }
    }
}
