/*
 * Runs one of several actions on click, chosen by actionType, and casts target to the type that
 * action needs. Codes 0 and 1 open an add-item dialog on one of two to-do list screens, 2 plays a
 * press animation, and 3 opens widget search. Code 4 and any other value check four location
 * fields on one of two world clock config screens and resolve each field. An unchanged field
 * reuses saved preferences; a changed one queues a network request whose callbacks receive the
 * activity and slot index. If actionType and the target's type do not match, the click fails with
 * ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4R;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;

// Click handlers
public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Every value other than 0 to 4, negatives included, falls to
     * the default branch.
     */
    public final int actionType;
    /**
     * Must be an instance of the type the chosen branch casts it to.
     */
    public final Object target;

    public ClickHandler2(int action, Object target) {
        this.actionType = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int actionType = this.actionType;
        Object target = this.target;
        switch (actionType) {
            case 0: {
                TodoListActivity activity = (TodoListActivity) target;
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 0);
                dialogBuilder.setTitle(R.string.add_new_item);
                // The dialog view is inflated with no parent because the dialog, not an existing
                // view, hosts it.
                View layoutInflater = activity.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
                EditText editText = (EditText) layoutInflater.findViewById(R.id.edit_text);
                // The view is set directly on the builder's params, with no setter call.
                dialogBuilder.params.view = layoutInflater;
                // The positive listener receives the EditText so it can read the entered text when
                // the button is pressed.
                dialogBuilder.setPositiveButton(R.string.add, new AddItemListener(7, activity, editText));
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogCancelListener(8));
                dialogBuilder.show();
                break;
            }
            case 1: {
                // Same dialog as case 0, but for the other to-do list activity and with different
                // listener codes.
                TodoListActivityR activity2 = (TodoListActivityR) target;
                AlertDialogBuilder dialogBuilder2 = new AlertDialogBuilder(activity2, 0);
                dialogBuilder2.setTitle(R.string.add_new_item);
                View dialogView = activity2.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
                EditText editText2 = (EditText) dialogView.findViewById(R.id.edit_text);
                dialogBuilder2.params.view = dialogView;
                dialogBuilder2.setPositiveButton(R.string.add, new AddItemListener(8, activity2, editText2));
                dialogBuilder2.setNegativeButton(R.string.cancel, new DialogCancelListener(10));
                dialogBuilder2.show();
                break;
            }
            case 2:
                ((WelcomeOfferHandler) target).animatePressDown(v);
                break;
            case 3: {
                WidgetPickerFragment fragment = (WidgetPickerFragment) target;
                // Opens the search screen using the fragment's context.
                fragment.startActivity(new Intent(fragment.getContext(), WidgetSearchActivity.class));
                break;
            }
            case 4: {
                WorldClockConfigActivity4 activity3 = (WorldClockConfigActivity4) target;
                String[] query = new String[4];
                // Checking stops at the first blank field and shows a toast, so no progress bar or
                // request starts. For example, with fields 0 and 1 filled and field 2 blank, the
                // method returns at i = 2.
                for (int i = 0; i < 4; i++) {
                    String trimmedText = WidgetHelpers.getTrimmedText(activity3.editTexts[i]);
                    query[i] = trimmedText;
                    if (trimmedText.isEmpty()) {
                        Toast.makeText(activity3, "Please select all four locations", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ProgressBar[] progressBars = activity3.progressBars;
                // Every slot shows a progress bar until its lookup is done.
                for (int i = 0; i < 4; i++) {
                    progressBars[i].setVisibility(View.VISIBLE);
                }
                // The counter is set to 4 before the loop below because unchanged slots call
                // onLookupFinished right away inside that loop. lookupFailed is cleared so an
                // earlier failure does not carry over to this run.
                activity3.pendingLookups = 4;
                activity3.lookupFailed = false;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity3);
                for (int i = 0; i < 4; i++) {
                    // Unchanged text reuses the stored name and time zone for this slot and widget
                    // id, falling back to the widget's defaults for slot i, so no network call is
                    // made.
                    if (query[i].equals(activity3.selectedLocations[i])) {
                        activity3.locationNames[i] = sharedPreferences.getString(WorldClockWidget4.buildNameKey(i, activity3.appWidgetId), WorldClockWidget4.cityNames[i]);
                        activity3.locationTimeZones[i] = sharedPreferences.getString(WorldClockWidget4.buildTimeZoneKey(i, activity3.appWidgetId), WorldClockWidget4.timeZoneIds[i]);
                        activity3.locationFullNames[i] = query[i];
                        progressBars[i].setVisibility(View.GONE);
                        activity3.onLookupFinished(true);
                    } else {
                        // Changed text sends a location request built from the query. Both
                        // listener arguments are callbacks bound to this activity and slot i.
                        StringRequest weatherRequest = WeatherProxy.stringRequest(activity3, 0, WeatherProxy.weatherUrl(query[i], 1, false), new WeatherLocationCallback3(activity3, i), new WeatherLocationCallback3(activity3, i));
                        activity3.requestQueue.add(weatherRequest);
                    }
                }
                break;
            }
            default: {
                // Repeats case 4 for the WorldClockConfigActivity4R screen, using that screen's
                // field names, preference keys and request queue.
                WorldClockConfigActivity4R activity4 = (WorldClockConfigActivity4R) target;
                String[] query2 = new String[4];
                for (int i = 0; i < 4; i++) {
                    String trimmedText2 = WidgetHelpers.getTrimmedText(activity4.editTexts[i]);
                    query2[i] = trimmedText2;
                    if (trimmedText2.isEmpty()) {
                        Toast.makeText(activity4, "Please select all four locations", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ProgressBar[] progressBars2 = activity4.progressBars;
                for (int i = 0; i < 4; i++) {
                    progressBars2[i].setVisibility(View.VISIBLE);
                }
                // The counter is set before the loop for the same reason as in case 4: unchanged
                // slots report completion through onFetchComplete during the loop.
                activity4.pendingFetches = 4;
                activity4.fetchFailed = false;
                SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(activity4);
                for (int i = 0; i < 4; i++) {
                    if (query2[i].equals(activity4.previousValues[i])) {
                        activity4.locationNames[i] = sharedPreferences2.getString(WorldClockWidget4R.getLocationNameKey(i, activity4.appWidgetId), WorldClockWidget4R.cityNames[i]);
                        activity4.timeZoneIds[i] = sharedPreferences2.getString(WorldClockWidget4R.getLocationTimeZoneKey(i, activity4.appWidgetId), WorldClockWidget4R.timeZoneIds[i]);
                        activity4.fullLocations[i] = query2[i];
                        progressBars2[i].setVisibility(View.GONE);
                        activity4.onFetchComplete(true);
                    } else {
                        StringRequest weatherRequest2 = WeatherProxy.stringRequest(activity4, 0, WeatherProxy.weatherUrl(query2[i], 1, false), new WeatherLocationCallbackR(activity4, i), new WeatherLocationCallbackR(activity4, i));
                        activity4.locationStore.add(weatherRequest2);
                    }
                }
                break;
            }
        }
    }
}
