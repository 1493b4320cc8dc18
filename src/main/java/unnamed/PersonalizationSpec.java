package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;

/**
 * Minute-tick receiver of the personalization and photo-name widgets, which show the time and
 * date. Each provider registers one instance on the application context (TIME_TICK reaches only
 * receivers registered at run time); on every tick the widgets of that provider are redrawn with
 * their current options. kind: 0 PersonalizationWidgeLarge, 1 PersonalizationWidgeOval,
 * 2 PhotoWidgetName, 3 PhotoWidgetName2, 4 PhotoWidgetName2R, 5 PhotoWidgetNameR.
 */
public final class PersonalizationSpec extends BroadcastReceiver {
    /** The manager of the provider that registered this receiver. */
    public final AppWidgetManager appWidgetManager;
    public final int kind;

    public PersonalizationSpec(AppWidgetManager appWidgetManager, int kind) {
        this.appWidgetManager = appWidgetManager;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            return;
        }
        AppWidgetManager manager = this.appWidgetManager;
        Class<?> provider = providerClass();
        int[] ids = WidgetUtils.getWidgetIds(manager, context, provider);
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            switch (kind) {
                case 0:
                    PersonalizationWidgeLarge.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
                case 1:
                    PersonalizationWidgeOval.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
                case 2:
                    PhotoWidgetName.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
                case 3:
                    PhotoWidgetName2.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
                case 4:
                    PhotoWidgetName2R.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
                default:
                    PhotoWidgetNameR.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    break;
            }
        }
    }

    private Class<?> providerClass() {
        switch (kind) {
            case 0:
                return PersonalizationWidgeLarge.class;
            case 1:
                return PersonalizationWidgeOval.class;
            case 2:
                return PhotoWidgetName.class;
            case 3:
                return PhotoWidgetName2.class;
            case 4:
                return PhotoWidgetName2R.class;
            default:
                return PhotoWidgetNameR.class;
        }
    }
}
