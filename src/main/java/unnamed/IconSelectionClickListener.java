/*
 * Click handler for the icon-picker activity. One instance empties the activity's selected slots
 * and refreshes its list and count. The other passes the selection with the family and widget id
 * to IconComboSlots.saveSelection, calls GoogleIconsWidget.updateWidget with the widget's current
 * options, returns RESULT_OK and closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.GoogleIconsActivity;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidget;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

// Variant 0 clears the selection; any other variant saves it and updates the widget
public final class IconSelectionClickListener implements View.OnClickListener {

        public final int variant;

        public final GoogleIconsActivity activity;

        public IconSelectionClickListener(final GoogleIconsActivity activity, final int n) {
            this.variant = n;
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {

            switch (this.variant) {
                case 0: {
                    // The adapter is notified after the set is cleared, and updateCountText runs
                    // last.
                    this.activity.selectedSlots.clear();
                    this.activity.adapter.notifyDataSetChanged();
                    this.activity.updateCountText();
                    return;
                }
                default: {
                    final GoogleIconsActivity activity = this.activity;
                    // family is static on GoogleIconsActivity, so every activity instance uses the
                    // same value here.
                    IconComboSlots.saveSelection(activity, GoogleIconsActivity.family, activity.widgetId, activity.selectedSlots);
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.activity);
                    final int appWidgetId = this.activity.widgetId;
                    // The options are read from AppWidgetManager for the same id, so updateWidget
                    // receives exactly what the system currently holds for that widget.
                    GoogleIconsWidget.updateWidget(this.activity, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    // The result is set before finish, so the caller receives RESULT_OK.
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                    return;
                }
            }
        }
    }
