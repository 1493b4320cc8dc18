/*
 * Routes one slider's value changes to the screen that owns it. onValueChanged checks the screen
 * fields in order (duplicate screen, circle screen, owner), and the kind stored at construction
 * then picks the field to write and the label or preview to refresh. Each constructor fills at
 * most one screen field, and fromUser is never read.
 */
package unnamed;

import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;

/**
 * Slider listener shared by several screens. Built with (screen, kind) it serves the two
 * multi-photo screens; built with (kind, owner) the kind alone picks the screen and slider.
 */
public final class SliderChangeListener implements SliderValueListener2 {
    /**
     * For the two photo screens, kinds 0 to 2 pick a slider and any other value means the interval
     * slider; for the owner form, kinds run from 0 to 15.
     */
    public final int kind;
    /**
     * Set only by the PhotoActivityCircleDuplicate constructor; null in every other case.
     */
    public final PhotoActivityCircleDuplicate activity;
    /** The multi-photo screen of PhotoCustom, for the (PhotoActivityCircle, kind) constructor. */
    public final PhotoActivityCircle circleActivity;
    /** The screen of the (kind, owner) constructor; its class is fixed by the kind. */
    public final Object owner;

    public SliderChangeListener(PhotoActivityCircleDuplicate activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.circleActivity = null;
        this.owner = null;
    }

    public SliderChangeListener(PhotoActivityCircle activity, int kind) {
        this.kind = kind;
        this.activity = null;
        this.circleActivity = activity;
        this.owner = null;
    }

    /**
     * The owner's class must match the kind, since each case casts to one fixed class; a mismatch
     * throws ClassCastException on the first value change.
     */
    public SliderChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.activity = null;
        this.circleActivity = null;
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(float value, boolean fromUser) {
        // Passing null to either photo-screen constructor leaves all three fields null. Such a
        // listener falls through to the owner branch and fails there with a NullPointerException,
        // or with the default case's exception if the kind is not 0 to 15.
        if (activity != null) {
            onDuplicateValueChange(value);
        } else if (circleActivity != null) {
            onCircleValueChange(value);
        } else {
            onOwnerValueChange(value);
        }
    }

    private void onDuplicateValueChange(float value) {
        int i = kind;
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = activity;
        switch (i) {
            case 0:
                // Only the field is stored; nothing is redrawn.
                photoActivityCircleDuplicate.namePosition = value;
                return;
            case 1:
                photoActivityCircleDuplicate.textSize = value;
                String str = "Normal";
                // The thresholds are: 0.18 or below reads Small, 0.32 or above reads Large, and
                // anything between reads Normal. For example, 0.25 gives Normal, and exactly 0.18
                // gives Small.
                if (value <= 0.18f) {
                    str = "Small";
                } else if (value >= 0.32f) {
                    str = "Large";
                }
                // This label is used without a null check, unlike the opacity label, so it must
                // exist.
                photoActivityCircleDuplicate.textSizeValueText.setText(str);
                return;
            case 2:
                // The float is truncated toward zero; for example, 42.9 is stored and shown as
                // 42%.
                int intValue = (int) value;
                photoActivityCircleDuplicate.opacity = intValue;
                TextView textView = photoActivityCircleDuplicate.opacityValueText;
                // The opacity label may be missing; the stored value and the preview filter still
                // update.
                if (textView != null) {
                    WidgetUtils.setTextWithSuffix(intValue, "%", textView);
                }
                // The filter is applied after opacity is stored, so it runs with the new value.
                photoActivityCircleDuplicate.applyPreviewFilter();
                return;
            // Every kind other than 0 to 2, not only 3, is handled as the interval slider in whole
            // minutes.
            default:
                int minutes = (int) value;
                photoActivityCircleDuplicate.intervalMinutes = minutes;
                photoActivityCircleDuplicate.updateIntervalLabel(minutes);
                return;
        }
    }

    /**
     * Same kinds as the duplicate screen; this screen also shows the name over its preview, so
     * name position and text size move that overlay.
     */
    private void onCircleValueChange(float value) {
        PhotoActivityCircle circle = circleActivity;
        switch (kind) {
            case 0:
                circle.namePosition = value;
                circle.updateNameOverlay();
                return;
            case 1:
                circle.textSize = value;
                String label = "Normal";
                if (value <= 0.18f) {
                    label = "Small";
                } else if (value >= 0.32f) {
                    label = "Large";
                }
                // As on the duplicate screen, this label has no null check and must exist.
                circle.textSizeValueText.setText(label);
                circle.updateNameOverlay();
                return;
            case 2:
                int percent = (int) value;
                circle.opacity = percent;
                if (circle.opacityValueText != null) {
                    WidgetUtils.setTextWithSuffix(percent, "%", circle.opacityValueText);
                }
                circle.applyPreviewFilter();
                return;
            // As in the duplicate handler, any kind other than 0 to 2 ends up here.
            default:
                int minutes = (int) value;
                circle.intervalMinutes = minutes;
                circle.updateIntervalLabel(minutes);
                return;
        }
    }

    /**
     * Kinds 7 to 15 are the opacity sliders of the personalization and photo screens: the value is
     * a whole percentage that the screen keeps and shows on its preview and label.
     */
    private void onOwnerValueChange(float value) {
        // Truncation happens once for every kind, though kind 6 uses the raw float instead.
        int percent = (int) value;
        switch (kind) {
            // Kinds 0 to 5 are the icon opacity sliders of the folder configuration screens: the
            // label beside the slider follows the value, which is saved with the other settings.
            case 0: {
                // Kinds 0 to 5 write no screen field; only the label text changes.
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivity) owner).opacityValue);
                return;
            }
            case 1: {
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivityLargeR) owner).opacityValue);
                return;
            }
            case 2: {
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivityR) owner).opacityValue);
                return;
            }
            case 3: {
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivitySquare) owner).opacityValue);
                return;
            }
            case 4: {
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivitySquareR) owner).opacityValue);
                return;
            }
            case 5: {
                WidgetUtils.setTextWithSuffix(percent, "%", ((AppSelectionActivityVertical) owner).opacityValue);
                return;
            }
            case 6: {
                // The dock editor (DockLiveOverlay): a user edit changes the selected setting and
                // is saved when the finger lifts (ModelHolder2). Values set from code are ignored.
                DockLiveOverlay overlay = (DockLiveOverlay) owner;
                // The edit also goes nowhere unless this overlay is DockControls.activeEditor, so
                // a listener left on a different overlay changes nothing.
                if (overlay.updatingSlider || DockControls.activeEditor != overlay) return;
                // The raw float is passed, not the truncated percent; pendingSave only marks that
                // a save is due.
                overlay.setCurrentValue(value);
                overlay.pendingSave = true;
                return;
            }
            case 7: {
                PersonalizationActvityLarge screen = (PersonalizationActvityLarge) owner;
                // Each of kinds 7 to 15 stores the percent before calling the screen's own apply
                // method, so the field already holds the new value when that method runs.
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 8: {
                PersonlizationActivityOval screen = (PersonlizationActivityOval) owner;
                screen.opacity = percent;
                screen.setOpacity(percent);
                return;
            }
            case 9: {
                PhotoActivityName screen = (PhotoActivityName) owner;
                screen.opacity = percent;
                screen.setPreviewOpacity(percent);
                return;
            }
            case 10: {
                PhotoActivityName2 screen = (PhotoActivityName2) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 11: {
                PhotoActivityName2R screen = (PhotoActivityName2R) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 12: {
                PhotoActivityNameR screen = (PhotoActivityNameR) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 13: {
                PhotoLoveActivity screen = (PhotoLoveActivity) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 14: {
                PhotoLoveActivityR screen = (PhotoLoveActivityR) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            case 15: {
                PhotoLoveLargeActivityR screen = (PhotoLoveLargeActivityR) owner;
                screen.opacity = percent;
                screen.applyOpacity(percent);
                return;
            }
            default:
                // Kinds outside 0 to 15 throw; for example, kind 16 gives "SliderChangeListener
                // kind 16 has no slider".
                throw new IllegalArgumentException("SliderChangeListener kind " + kind + " has no slider");
        }
    }
}
