package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Edit icon and slot rows of the four-slot contact screens ContactPhotoActivity4 (kind 0) and
 * ContactPhotoActivity6 (kind 1); ContactPhotoClickListener does the same for
 * ContactPhotoActivity6R. Index 0 opens the image options dialog, 1 to 3 open the picker for that
 * slot, and any other index opens it for slot 4.
 */
public final class SlotClickListener implements View.OnClickListener {
    public final int kind;
    public final int index;
    public final BaseActivity activity;

    public SlotClickListener(ContactPhotoActivity4 activity, int index) {
        this.kind = 0;
        this.index = index;
        this.activity = activity;
    }

    public SlotClickListener(ContactPhotoActivity6 activity, int index) {
        this.kind = 1;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.index == 0) {
            showImageOptions();
            return;
        }
        // Indexes above 3 all pick slot 4.
        int slot = Math.min(this.index, 4);
        if (this.kind == 0) {
            ((ContactPhotoActivity4) this.activity).showSlotPicker(slot);
        } else {
            ((ContactPhotoActivity6) this.activity).selectSlot(slot);
        }
    }

    /**
     * Grayscale switch and opacity slider for the widget's photos, stored per widget in
     * "widget_prefs" and saved by their listeners as they change.
     */
    private void showImageOptions() {
        BaseActivity contactPhotoActivity = this.activity;
        int widgetId = CheckedSaveListener.widgetIdOf(contactPhotoActivity, this.kind);
        View from = LayoutInflater.from(contactPhotoActivity).inflate(R.layout.dialog_contact_image_options, null);
        SwitchMaterial switchMaterial = from.findViewById(R.id.switch_grayscale);
        Slider slider = from.findViewById(R.id.slider_opacity);
        TextView textView = from.findViewById(R.id.opacity_value);
        SharedPreferences sharedPreferences = contactPhotoActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), widgetId, sharedPreferences, false);
        int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), widgetId, sharedPreferences, 100);
        // A stored opacity below 50 is shown as 50, the slider's lowest value.
        if (opacity < 50) {
            opacity = 50;
        }
        switchMaterial.setChecked(grayscale);
        slider.setValue(opacity);
        textView.setText(opacity + "%");
        switchMaterial.setOnCheckedChangeListener(new CheckedSaveListener(contactPhotoActivity, sharedPreferences, this.kind));
        slider.addOnChangeListener(new SliderSaveListener(contactPhotoActivity, textView, sharedPreferences, this.kind));
        AlertDialogBuilder builder = new AlertDialogBuilder(contactPhotoActivity, 0);
        AlertParams params = builder.params;
        params.title = "Image Options";
        params.view = from;
        builder.setPositiveButton("Done", null);
        builder.show();
    }
}
