/*
 * Default insets behaviour behind a WindowInsetsState. Every query answers with empty values: NONE
 * insets, empty rect lists, no cutout, not round, not consumed, visible. Every setter does
 * nothing, and each consume call returns the owning state unchanged. Subclasses override these
 * methods. Because equals and hashCode read the overridable getters, the overridden values decide
 * equality. CONSUMED is built once at class load, from a builder picked by SDK level.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class InsetsImpl {
    /**
     * Shared fully consumed, empty state, returned by inset for any amounts.
     */
    public static final WindowInsetsState CONSUMED;
    /**
     * The state this implementation backs, handed back by the consume methods.
     */
    public final WindowInsetsState host;

    static {
        // The checks run from newest to oldest, so a device at 36 or higher gets the API 36
        // builder and anything below 34 gets the compat builder. The three consume calls run on
        // the impl of each state that the previous call returned.
        int sdkInt = Build.VERSION.SDK_INT;
        // Build an empty state for the running platform and consume everything in it
        CONSUMED = (sdkInt >= 36 ? new InsetsBuilderApi36() : sdkInt >= 35 ? new InsetsBuilderApi35()
                : sdkInt >= 34 ? new InsetsBuilderApi34() : new InsetsBuilderCompat())
                .build()
                .impl
                .consumeDisplayCutout()
                .impl
                .consumeStableInsets()
                .impl
                .consumeSystemWindowInsets();
    }

    public InsetsImpl(WindowInsetsState host) {
        this.host = host;
    }

    public void setRectsByType(Rect[][] rects) {}

    public void setRectsByTypeIgnoringVisibility(Rect[][] rects) {}

    /**
     * There is nothing to consume here, so the same host object comes back and no new state is
     * made.
     */
    public WindowInsetsState consumeDisplayCutout() {
        return host;
    }

    public WindowInsetsState consumeStableInsets() {
        return host;
    }

    public WindowInsetsState consumeSystemWindowInsets() {
        return host;
    }

    public void copyRootViewBounds(View view) {}

    public void copyWindowDataInto(WindowInsetsState state) {}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InsetsImpl)) {
            return false;
        }
        InsetsImpl other = (InsetsImpl) o;
        // This compares through the getters, not through fields, so a subclass's overridden values
        // are what get compared.
        return isRound() == other.isRound() && isConsumed() == other.isConsumed()
                && Objects.equals(getSystemWindowInsets(), other.getSystemWindowInsets())
                && Objects.equals(getStableInsets(), other.getStableInsets())
                && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }

    public List<Rect> getBoundingRects(int typeMask) {
        return Collections.EMPTY_LIST;
    }

    public List<Rect> getBoundingRectsIgnoringVisibility(int typeMask) {
        return Collections.EMPTY_LIST;
    }

    public CutoutInfo getDisplayCutout() {
        return null;
    }

    @Override
    public int hashCode() {
        // This hashes the same five values that equals compares, so equal objects hash alike.
        return Objects.hash(isRound(), isConsumed(), getSystemWindowInsets(), getStableInsets(), getDisplayCutout());
    }

    public InsetValues getInsets(int typeMask) {
        return InsetValues.NONE;
    }

    public InsetValues getInsetsIgnoringVisibility(int typeMask) {
        // 8 is the IME type, which has no maximum insets
        if ((typeMask & 8) == 0) {
            return InsetValues.NONE;
        }
        // The null return is reached only if fail returns normally.
        ErrorReporter.fail("Unable to query the maximum insets for IME");
        return null;
    }

    public InsetValues getMandatorySystemGestureInsets() {
        // Gesture, mandatory gesture and tappable insets all fall back to the system window
        // insets. A subclass that overrides only getSystemWindowInsets therefore changes all four.
        return getSystemWindowInsets();
    }

    public InsetValues getStableInsets() {
        return InsetValues.NONE;
    }

    public InsetValues getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetValues getSystemWindowInsets() {
        return InsetValues.NONE;
    }

    public InsetValues getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    public void applyRootView(View view) {}

    public void reset() {}

    public WindowInsetsState inset(int left, int top, int right, int bottom) {
        // The amounts are ignored; shrinking empty insets always gives the shared CONSUMED state.
        return CONSUMED;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isVisible(int typeMask) {
        // Every type mask counts as visible in this base behaviour.
        return true;
    }

    public void applyLayoutInfo(LayoutInfo info) {}

    public void setOverriddenInsets(InsetValues[] insets) {}

    public void setStableInsets(InsetValues insets) {}

    public void setRootWindowInsets(WindowInsetsState state) {}

    public void setVisibilityFlags(int flags) {}
}
