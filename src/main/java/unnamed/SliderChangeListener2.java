package unnamed;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;

/**
 * The sliders of the glass screen; kind picks the slider. The preview glass and its overlays
 * follow every change at once; nothing is stored until the save button.
 */
public final class SliderChangeListener2 implements SliderValueListener2 {
    public final BlurConfigActivity activity;
    public final int kind;

    public SliderChangeListener2(BlurConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(float value, boolean fromUser) {
        BlurConfigActivity a = this.activity;
        switch (kind) {
            case 0:
                // Tint hue. Moving it by hand drops a template's fixed tint colour.
                if (fromUser) a.tintRgb = 0;
                a.updateTintPreview(value);
                a.updateIconTint();
                break;
            case 2:
                // Icon tint strength.
                a.updateIconTint();
                break;
            case 3:
                // Icon hue. Moving it by hand drops a template's fixed icon colour.
                if (fromUser) a.iconTintRgb = 0;
                a.updateIconHueThumb(value);
                a.updateIconTint();
                break;
            case 4:
                // Dark / light intensity.
                a.updateDarkLightLabel();
                break;
            case 8:
                a.mainGlassView.setRefractionHeight(a.dpToPx(value));
                break;
            case 9:
                a.mainGlassView.setRefractionOffset(a.dpToPx(value));
                break;
            case 10:
                a.mainGlassView.setBlurRadius(value);
                break;
            case 11:
                a.mainGlassView.setDispersion(value);
                break;
            default:
                // 1 tint strength, 5 edge width, 6 edge strength, 7 small-widget corner: the
                // overlays and the template match are redone on the next frame.
                break;
        }
        a.scheduleFrame();
    }
}
