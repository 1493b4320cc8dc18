/*
 * Back-press handler shared by many widget configuration activities. It picks its behaviour by the
 * id given at construction and casts the target to the matching activity class. Most ids return
 * the widget id with RESULT_OK and finish, and some refresh the widgets first. Other ids delegate
 * to the activity's own save method or static back handler. An id paired with a target of another
 * class throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivity;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

public final class WidgetBackCallback extends OnBackPressedCallback {
    public final int actionId;
    public final BaseActivity target;

    public WidgetBackCallback(BaseActivity target, int id) {
        // Passing true enables the callback at once, so it intercepts back presses as soon as it
        // is added to a dispatcher.
        super(true);
        this.actionId = id;
        this.target = target;
    }

    @Override
    public final void handleOnBackPressed() {
        int i = this.actionId;
        BaseActivity baseActivity = this.target;
        // The id must match the target's class. For example, id 9 needs a WeatherConfigActivity,
        // and id 20 lands in the default branch, which needs a WorldClockConfigActivityR.
        switch (i) {
            case 0:
                // Returning the widget id under "appWidgetId" with
                // RESULT_OK tells the launcher the configuration finished, so the widget is kept.
                Intent resultValue2 = new Intent();
                PhotoActivityName2R photoActivityName2R2 = (PhotoActivityName2R) baseActivity;
                resultValue2.putExtra("appWidgetId", photoActivityName2R2.widgetId);
                photoActivityName2R2.setResult(Activity.RESULT_OK, resultValue2);
                photoActivityName2R2.finish();
                return;
            // Same result as case 0, for the other photo-name activity.
            case 1:
                Intent resultValue3 = new Intent();
                PhotoActivityNameR photoActivityNameR = (PhotoActivityNameR) baseActivity;
                resultValue3.putExtra("appWidgetId", photoActivityNameR.widgetId);
                photoActivityNameR.setResult(Activity.RESULT_OK, resultValue3);
                photoActivityNameR.finish();
                return;
            case 2:
                // Cases 2 to 4 return the same widget-id result as case 0, each for its own photo
                // activity class.
                PhotoLoveActivity photoLoveActivity = (PhotoLoveActivity) baseActivity;
                String[] strArr = PhotoLoveActivity.imagePrefixes;
                Intent resultValue4 = new Intent();
                resultValue4.putExtra("appWidgetId", photoLoveActivity.widgetId);
                photoLoveActivity.setResult(Activity.RESULT_OK, resultValue4);
                photoLoveActivity.finish();
                return;
            case 3:
                PhotoLoveActivityR photoLoveActivityR = (PhotoLoveActivityR) baseActivity;
                String[] strArr2 = PhotoLoveActivityR.imagePrefixes;
                Intent resultValue5 = new Intent();
                resultValue5.putExtra("appWidgetId", photoLoveActivityR.widgetId);
                photoLoveActivityR.setResult(Activity.RESULT_OK, resultValue5);
                photoLoveActivityR.finish();
                return;
            case 4:
                PhotoLoveLargeActivityR photoLoveLargeActivityR = (PhotoLoveLargeActivityR) baseActivity;
                String[] strArr3 = PhotoLoveLargeActivityR.imagePrefixes;
                Intent resultValue6 = new Intent();
                resultValue6.putExtra("appWidgetId", photoLoveLargeActivityR.widgetId);
                photoLoveLargeActivityR.setResult(Activity.RESULT_OK, resultValue6);
                photoLoveLargeActivityR.finish();
                return;
            case 5:
                // Cases 5 and 6 set no result here; the back press ends with whatever saveSettings
                // does.
                int i2 = PomodoroSessionActivity.DEFAULT_VALUE;
                ((PomodoroSessionActivity) baseActivity).saveSettings();
                return;
            case 6:
                int i3 = PomodoroSessionActivityNonR.DEFAULT_VALUE;
                ((PomodoroSessionActivityNonR) baseActivity).saveSettings();
                return;
            case 7:
                // Cases 7 and 10 hand the whole back press to the activity's static handler, so
                // any result or finishing happens there.
                TelegramChatOvalActivityR.handleBackPressed((TelegramChatOvalActivityR) baseActivity);
                return;
            case 8:
                int i4 = TimePickerActivity.DEFAULT_RESULT;
                TimePickerActivity timePickerActivity = (TimePickerActivity) baseActivity;
                // The refresh runs before the result is set and the activity finishes, so it
                // happens while the activity is still alive.
                timePickerActivity.refreshWidgets();
                Intent resultValue7 = new Intent();
                resultValue7.putExtra("appWidgetId", timePickerActivity.widgetId);
                timePickerActivity.setResult(Activity.RESULT_OK, resultValue7);
                timePickerActivity.finish();
                return;
            case 9:
                WeatherConfigActivity weatherConfigActivity = (WeatherConfigActivity) baseActivity;
                WeatherLocationInput weatherLocationInput = weatherConfigActivity.locationInput;
                // locationInput may be null here, so it is closed only when present, before the
                // result is returned.
                if (weatherLocationInput != null) {
                    weatherLocationInput.close();
                }
                Intent resultValue8 = new Intent();
                // This activity keeps its id in appWidgetId rather than widgetId; cases 11 to 14
                // and the default branch read the same field name.
                resultValue8.putExtra("appWidgetId", weatherConfigActivity.appWidgetId);
                weatherConfigActivity.setResult(Activity.RESULT_OK, resultValue8);
                weatherConfigActivity.finish();
                return;
            case 10:
                WhatsappChatOvalActivityR.handleBackPressed((WhatsappChatOvalActivityR) baseActivity);
                return;
            case 11:
                WorldClockConfigActivity2R worldClockConfigActivity2R = (WorldClockConfigActivity2R) baseActivity;
                String[] strArr4 = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
                // Cases 11 to 14 follow case 8's order: refresh or update the widgets, then return
                // the id with RESULT_OK and finish.
                worldClockConfigActivity2R.refreshWidgets();
                Intent resultValue9 = new Intent();
                resultValue9.putExtra("appWidgetId", worldClockConfigActivity2R.appWidgetId);
                worldClockConfigActivity2R.setResult(Activity.RESULT_OK, resultValue9);
                worldClockConfigActivity2R.finish();
                return;
            case 12:
                WorldClockConfigActivity3R worldClockConfigActivity3R = (WorldClockConfigActivity3R) baseActivity;
                String[] strArr5 = WorldClockConfigActivity3R.cityNames;
                worldClockConfigActivity3R.updateWidgets();
                Intent resultValue10 = new Intent();
                resultValue10.putExtra("appWidgetId", worldClockConfigActivity3R.appWidgetId);
                worldClockConfigActivity3R.setResult(Activity.RESULT_OK, resultValue10);
                worldClockConfigActivity3R.finish();
                return;
            case 13:
                WorldClockConfigActivity4 worldClockConfigActivity4 = (WorldClockConfigActivity4) baseActivity;
                int[] iArr = WorldClockConfigActivity4.editTextIds;
                worldClockConfigActivity4.updateWidgets();
                Intent resultValue11 = new Intent();
                resultValue11.putExtra("appWidgetId", worldClockConfigActivity4.appWidgetId);
                worldClockConfigActivity4.setResult(Activity.RESULT_OK, resultValue11);
                worldClockConfigActivity4.finish();
                return;
            case 14:
                WorldClockConfigActivity4R worldClockConfigActivity4R = (WorldClockConfigActivity4R) baseActivity;
                int[] iArr2 = WorldClockConfigActivity4R.editTextIds;
                worldClockConfigActivity4R.refreshWidgets();
                Intent resultValue12 = new Intent();
                resultValue12.putExtra("appWidgetId", worldClockConfigActivity4R.appWidgetId);
                worldClockConfigActivity4R.setResult(Activity.RESULT_OK, resultValue12);
                worldClockConfigActivity4R.finish();
                return;
            case 15:
                int i5 = WorldClockConfigActivity5.defaultValue;
                ((WorldClockConfigActivity5) baseActivity).saveAndClose();
                return;
            case 16:
                int i6 = WorldClockConfigActivity6.defaultValue;
                ((WorldClockConfigActivity6) baseActivity).saveAndClose();
                return;
            default:
                int i7 = WorldClockConfigActivityR.INVALID_ID;
                ((WorldClockConfigActivityR) baseActivity).notifyWidgets();
                Intent resultValue13 = new Intent();
                WorldClockConfigActivityR worldClockConfigActivityR = (WorldClockConfigActivityR) baseActivity;
                resultValue13.putExtra("appWidgetId", worldClockConfigActivityR.appWidgetId);
                worldClockConfigActivityR.setResult(Activity.RESULT_OK, resultValue13);
                worldClockConfigActivityR.finish();
                return;
        }
    }
}
