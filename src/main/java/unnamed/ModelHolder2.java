package unnamed;

import com.google.android.material.slider.Slider;

/**
 * The dock editor slider's touch listener: a drag marks an edit under way, and lifting the finger
 * saves it at once.
 */
public final class ModelHolder2 implements Slider.OnSliderTouchListener {
    public final DockLiveOverlay delegate;

    public ModelHolder2(DockLiveOverlay dockLiveOverlay) {
        this.delegate = dockLiveOverlay;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
        delegate.committing = true;
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        if (DockControls.activeEditor == delegate) {
            delegate.persistSettings();
        }
    }
}
