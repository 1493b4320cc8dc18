/*
 * Handles clicks on a contact-photo widget setup screen, with one listener class shared by several
 * buttons that are told apart by an index. Index 0 opens an image-options dialog whose grayscale
 * switch and opacity slider are preloaded from per-widget shared preferences and save their own
 * changes through listener objects. Every other index selects a photo slot on the activity.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ContactPhotoClickListener implements View.OnClickListener {
    /**
     * Picks the action: 0 opens the options dialog, 1 to 3 select the matching slot, and any other
     * value selects slot 4.
     */
    public final int index;
    public final ContactPhotoActivity6R activity;

    public ContactPhotoClickListener(ContactPhotoActivity6R activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ContactPhotoActivity6R contactPhotoActivity = this.activity;
        switch (this.index) {
            case 0:
                View from = LayoutInflater.from(contactPhotoActivity).inflate(R.layout.dialog_contact_image_options, null);
                SwitchMaterial switchMaterial = from.findViewById(R.id.switch_grayscale);
                Slider slider = from.findViewById(R.id.slider_opacity);
                TextView textView = from.findViewById(R.id.opacity_value);
                // Settings are stored per widget under a prefix plus widgetId, in the
                // private "widget_prefs" file.
                SharedPreferences sharedPreferences = contactPhotoActivity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
                boolean indexedBoolean = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), contactPhotoActivity.appWidgetId, sharedPreferences, false);
                int intWithSuffix = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), contactPhotoActivity.appWidgetId, sharedPreferences, 100);
                // Stored opacity is raised to at least 50 before it reaches the slider, so a saved
                // 30 shows as 50%, while the default of 100 passes through and shows as 100%.
                if (intWithSuffix < 50) {
                    intWithSuffix = 50;
                }
                switchMaterial.setChecked(indexedBoolean);
                slider.setValue(intWithSuffix);
                textView.setText(intWithSuffix + "%");
                // Both save listeners get the same preferences object the values were read from,
                // so changes are written back to widget_prefs under this widget's keys.
                switchMaterial.setOnCheckedChangeListener(new CheckedSaveListener(contactPhotoActivity, sharedPreferences, 2));
                slider.addOnChangeListener(new SliderSaveListener(contactPhotoActivity, textView, sharedPreferences, 2));
                AlertDialogBuilder builder = new AlertDialogBuilder(contactPhotoActivity, 0);
                AlertParams params = builder.params;
                params.title = "Image Options";
                params.view = from;
                // Done has no handler of its own because the switch and slider listeners above
                // already save each change, so pressing it only closes the dialog.
                builder.setPositiveButton("Done", null);
                builder.show();
                return;
            case 1:
                contactPhotoActivity.selectSlot(1);
                return;
            case 2:
                contactPhotoActivity.selectSlot(2);
                return;
            case 3:
                contactPhotoActivity.selectSlot(3);
                return;
            default:
                contactPhotoActivity.selectSlot(4);
                return;
        }
    }
}
