package unnamed;

import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.skydoves.colorpickerview.listeners.ColorListener;

/**
 * The colour dialog's wheel: keeps the chosen colour, the preview swatch and the hex field in step.
 * The hex field's own watcher is taken off while the text is set, so it does not move the wheel
 * back.
 */
public final class ColorPickerChangeListener implements ColorListener {
    public final int[] selectedColor;
    public final View preview;
    public final TextInputEditText hexInput;
    public final TextWatcher[] hexWatcher;

    public ColorPickerChangeListener(int[] selectedColor, View preview, TextInputEditText hexInput, TextWatcher[] hexWatcher) {
        this.selectedColor = selectedColor;
        this.preview = preview;
        this.hexInput = hexInput;
        this.hexWatcher = hexWatcher;
    }

    @Override
    public void onColorSelected(int color, boolean fromUser) {
        selectedColor[0] = color;
        preview.setBackgroundColor(color);
        // Only a drag on the wheel rewrites the field; a colour typed into the field is left as it
        // is.
        if (!fromUser) return;
        hexInput.removeTextChangedListener(hexWatcher[0]);
        hexInput.setText(String.format("%06X", 0xFFFFFF & color));
        hexInput.addTextChangedListener(hexWatcher[0]);
    }
}
