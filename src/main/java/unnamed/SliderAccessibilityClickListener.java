/*
 * Handles a click on the item at a fixed position by building a SliderValue from that position and
 * the tracker's current model value. The value is clamped into the tracker's bounds, stored, and
 * announced with notifyChanged(1), and accessibility focus then moves to the tracker's view.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class SliderAccessibilityClickListener implements View.OnClickListener {
    public final YearAdapter slider;
    public final int position;

    public SliderAccessibilityClickListener(YearAdapter slider, int position) {
        this.slider = slider;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ToggleStateView tracker = this.slider.pickerState;

        int snappedPos = tracker.model.value;

        SliderValue candidate = SliderValue.of(this.position, snappedPos);
        SliderBounds bounds = tracker.bounds;
        SliderValue lower = bounds.lower;
        SliderValue upper = bounds.upper;

        // Clamping: a candidate below lower becomes lower, one above upper becomes upper, and any
        // value in range is kept as built.
        if (candidate.compareWith(lower) < 0) {
            candidate = lower;
        } else if (candidate.compareWith(upper) > 0) {
            candidate = upper;
        }

        tracker.setValue(candidate);

        tracker.notifyChanged(1);

        View thumbView = tracker.view;
        if (thumbView != null) {
            // Skipped when no view is attached.
            thumbView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
