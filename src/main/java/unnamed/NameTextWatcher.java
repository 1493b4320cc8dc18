package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

/**
 * Name field of PhotoActivityCircleRounded: after each edit the name shown over the preview
 * follows the text. kind is the field's number on that screen (1, the name).
 */
public final class NameTextWatcher implements TextWatcher {
    public final PhotoActivityCircleRounded activity;
    public final int kind;

    public NameTextWatcher(PhotoActivityCircleRounded activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshOverlay(activity);
    }

    /**
     * Shows the name over the preview, sized by textSize and placed by namePosition the way the
     * widget draws it (-0.42 top, 0 middle, 0.42 bottom); an empty name hides the overlay.
     */
    static void refreshOverlay(PhotoActivityCircleRounded activity) {
        String name = WidgetUtils.getText(activity.nameEditText);
        if (name.isEmpty()) {
            activity.overlayText.setVisibility(View.GONE);
            return;
        }
        activity.overlayText.setText(name);
        activity.overlayText.setVisibility(View.VISIBLE);
        int side = activity.previewContainer.getWidth();
        // Before the first layout the container has no width yet.
        if (side == 0) {
            side = 167;
        }
        activity.overlayText.setTextSize(side * activity.textSize / 4f);
        // The overlay is centred; the position moves it up or down by that share of the side.
        activity.overlayText.setTranslationY(activity.namePosition * side);
    }
}
