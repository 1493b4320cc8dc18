package unnamed;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.helper.BirthdatePerson;
import com.renroza.liquidglass.widgets.helper.BirthdateStore;

import java.util.ArrayList;

/**
 * Save in the add/edit birthdate dialog of the age tracker screens (mode 0 AgeTrackerConfigActivity,
 * 1 AgeTrackerConfigActivityResp). A name and a picked date are both needed; without them a toast
 * says so and the dialog stays open. A position inside the list replaces that person, any other
 * adds one at the end. The list is stored for the widget id, shown again, the widget is redrawn
 * and the dialog closes.
 */
public final class AgeTrackerClickListener implements View.OnClickListener {
    public final int position;
    public final int mode;
    public final AppDialog dialog;
    public final BaseActivity activity;
    public final TextInputEditText nameField;
    public final long[] birthdateMillis;

    public AgeTrackerClickListener(int position, int mode, AppDialog dialog, BaseActivity activity,
                                   TextInputEditText nameField, long[] birthdateMillis) {
        this.position = position;
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.nameField = nameField;
        this.birthdateMillis = birthdateMillis;
    }

    @Override
    public final void onClick(View view) {
        String name = WidgetHelpers.getTrimmedText(nameField);
        if (name.isEmpty()) {
            Toast.makeText(activity, "Please enter a name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (birthdateMillis[0] <= 0L) {
            Toast.makeText(activity, "Please select a birthdate", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<BirthdatePerson> persons;
        int widgetId;
        MultiTypeAdapter adapter;
        View emptyView;
        if (mode == 0) {
            AgeTrackerConfigActivity screen = (AgeTrackerConfigActivity) activity;
            persons = screen.persons;
            widgetId = screen.widgetId;
            adapter = screen.adapter;
            emptyView = screen.emptyView;
        } else {
            AgeTrackerConfigActivityResp screen = (AgeTrackerConfigActivityResp) activity;
            persons = screen.persons;
            widgetId = screen.widgetId;
            adapter = screen.adapter;
            emptyView = screen.emptyView;
        }
        if (position >= 0 && position < persons.size()) {
            BirthdatePerson person = persons.get(position);
            person.name = name;
            person.birthdateMillis = birthdateMillis[0];
        } else {
            persons.add(new BirthdatePerson(name, birthdateMillis[0]));
        }
        BirthdateStore.savePersons(activity, widgetId, persons);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
        }
        AgeClickListener.refreshWidget(activity, mode, widgetId);
        dialog.dismiss();
    }
}
