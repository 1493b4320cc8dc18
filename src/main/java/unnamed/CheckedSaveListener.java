package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;

/**
 * Grayscale switch of the contact photo options dialog: saves "contact_grayscale_<widgetId>" as
 * it changes and redraws the widget. kind names the screen and so its widget: 0
 * ContactPhotoActivity4, 1 ContactPhotoActivity6, 2 ContactPhotoActivity6R, 3
 * ContactSelectionActivity3, 4 ContactSelectionActivity3R, 5 ContactSelectionActivity4, 6
 * ContactSelectionActivity4R, 7 ContactSelectionActivity5, 8 ContactSelectionActivity5R, any other
 * ContactSelectionActivityLong. SliderSaveListener uses the same kinds.
 */
public final class CheckedSaveListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final BaseActivity activity;
    public final SharedPreferences prefs;

    public CheckedSaveListener(BaseActivity activity, SharedPreferences prefs, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int widgetId = widgetIdOf(this.activity, this.kind);
        this.prefs.edit().putBoolean("contact_grayscale_" + widgetId, isChecked).apply();
        refreshWidget(this.activity, this.kind);
    }

    /** The widget id the screen of this kind was opened for. */
    public static int widgetIdOf(BaseActivity activity, int kind) {
        switch (kind) {
            case 0:
                return ((ContactPhotoActivity4) activity).widgetId;
            case 1:
                return ((ContactPhotoActivity6) activity).appWidgetId;
            case 2:
                return ((ContactPhotoActivity6R) activity).appWidgetId;
            case 3:
                return ((ContactSelectionActivity3) activity).appWidgetId;
            case 4:
                return ((ContactSelectionActivity3R) activity).appWidgetId;
            case 5:
                return ((ContactSelectionActivity4) activity).appWidgetId;
            case 6:
                return ((ContactSelectionActivity4R) activity).appWidgetId;
            case 7:
                return ((ContactSelectionActivity5) activity).appWidgetId;
            case 8:
                return ((ContactSelectionActivity5R) activity).appWidgetId;
            default:
                return ((ContactSelectionActivityLong) activity).appWidgetId;
        }
    }

    /** Redraws the screen's widget with its current size options, so a saved change shows. */
    public static void refreshWidget(BaseActivity activity, int kind) {
        int widgetId = widgetIdOf(activity, kind);
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        switch (kind) {
            case 0:
                ContactWidgetProviderR.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 1:
                ContactWidgetProvider6.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 2:
                ContactWidgetProvider6R.updateWidget(activity, manager, widgetId);
                return;
            case 3:
                ContactWidgetProvider3.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 4:
                ContactWidgetProvider3R.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 5:
                ContactWidgetProvider4.updateAppWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 6:
                ContactWidgetProvider4R.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 7:
                ContactWidgetProvider5.updateAppWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            case 8:
                ContactWidgetProvider5R.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
            default:
                ContactWidgetProviderLong.updateWidget(activity, manager, widgetId, manager.getAppWidgetOptions(widgetId));
                return;
        }
    }
}
