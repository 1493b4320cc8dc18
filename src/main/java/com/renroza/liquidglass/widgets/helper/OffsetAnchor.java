package com.renroza.liquidglass.widgets.helper;

/** Linear anchor arithmetic: stores a home page and returns the shift from it. */
public final class OffsetAnchor {
    private final float homePage;

    public OffsetAnchor(float renderedOffset, float launcherOffset,
                        float launcherSize, int pageDelta) {
        // Example: offset 200, pageDelta 100, launcher 0.5 of 1 gives 2.5; shiftAt(1, 1, 100)
        // returns 150. A pageDelta of 0 makes it infinite or NaN.
        homePage = renderedOffset / pageDelta + launcherOffset / launcherSize;
    }

    public float shiftAt(float launcherOffset, float launcherSize, int pageDelta) {
        return (homePage - launcherOffset / launcherSize) * pageDelta;
    }
}
