package unnamed;

import android.graphics.Rect;

/**
 * What a tutorial overlay ({@link CaptureOverlay}) highlights and how: the target's bounds in
 * window coordinates, a title and a description, and its look. Colours are resource ids (0 leaves
 * the overlay's default); sizes are in sp, the radius in dp. Several names stand for one setting,
 * as callers name them: outerColor, backgroundColor and backdropColor are the dimmed backdrop;
 * outerAlpha and backdropAlpha its opacity; descriptionColor and bodyColor, descriptionSize and
 * bodySize the description; textColor, buttonTextColor and hintColor the hint line; cancelable
 * and cancelOnTouch let a tap outside the target close the overlay.
 */
public final class TutorialHighlight {
    public final Rect bounds;
    public final String title;
    public final String description;

    public int outerColor;
    public int backgroundColor;
    public int backdropColor;
    public float outerAlpha = -1f;
    public float backdropAlpha = -1f;
    public int highlightColor;
    public int titleColor;
    public int titleSize = 20;
    public int descriptionColor;
    public int bodyColor;
    public int descriptionSize = 16;
    public int bodySize;
    public int textColor;
    public int buttonTextColor;
    public int hintColor;
    public boolean drawShadow;
    public boolean cancelable = true;
    public boolean cancelOnTouch;
    /** The target tap closes the overlay (after the listener's action). */
    public boolean dismissOnTouch = true;
    /** The target area is tinted with the highlight colour. */
    public boolean tintTarget;
    /** The target is drawn as a circle rather than its rectangle. */
    public boolean showCircle;
    public boolean showHint = true;
    /** The ring around the target pulses. */
    public boolean pulsing;
    /** The target circle's radius in dp; 0 fits the circle around the bounds. */
    public int radius;

    public TutorialHighlight(Rect bounds, String title, String description) {
        this.bounds = bounds;
        this.title = title;
        this.description = description;
    }

    int backdropColorRes() {
        return outerColor != 0 ? outerColor : backgroundColor != 0 ? backgroundColor : backdropColor;
    }

    float backdropAlphaValue() {
        return outerAlpha >= 0f ? outerAlpha : backdropAlpha >= 0f ? backdropAlpha : 0.96f;
    }

    int descriptionColorRes() {
        return descriptionColor != 0 ? descriptionColor : bodyColor;
    }

    int descriptionSizeSp() {
        return bodySize != 0 ? bodySize : descriptionSize;
    }

    int hintColorRes() {
        return textColor != 0 ? textColor : buttonTextColor != 0 ? buttonTextColor : hintColor;
    }

    boolean closesOnOutsideTap() {
        return cancelable || cancelOnTouch;
    }
}
