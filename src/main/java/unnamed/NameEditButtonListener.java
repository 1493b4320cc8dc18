package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameActivityR2;

/**
 * The buttons of the name screen. 0 saves the name for the widget, redraws it and returns
 * RESULT_OK with the widget id. Any other value opens the glass shape settings.
 */
public final class NameEditButtonListener implements View.OnClickListener {
    public final PersonalizeNameActivityR2 activity;
    public final int action;

    public NameEditButtonListener(PersonalizeNameActivityR2 activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        PersonalizeNameActivityR2 a = this.activity;
        if (action != 0) {
            a.startActivity(new Intent(a, BlurConfigActivity.class));
            return;
        }
        String name = WidgetUtils.getText(a.nameEditText).trim();
        // A blank name is stored as the default text, as every name screen does.
        if (name.isEmpty()) {
            name = "Your Name";
        }
        a.getSharedPreferences("NameWidgetPrefs", Activity.MODE_PRIVATE).edit()
                .putString("nametext_" + a.appWidgetId, name)
                .apply();

        // The widget's own provider redraws it with the new name.
        AppWidgetManager manager = AppWidgetManager.getInstance(a);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(a.appWidgetId);
        if (info != null && info.provider != null) {
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.setComponent(info.provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{a.appWidgetId});
            a.sendBroadcast(update);
        }
        Toast.makeText(a, "Name saved", Toast.LENGTH_SHORT).show();

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, a.appWidgetId);
        a.setResult(Activity.RESULT_OK, result);
        a.finish();
    }
}
