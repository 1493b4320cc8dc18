package unnamed;

import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.TapActionConfigurationsActivity;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;

/**
 * The options of the tap action screen. Each option opens the picker of its app: 0 gallery, 1
 * calculator, 2 TikTok, 3 clock (the widget app), 5 calendar. 4 is the toolbar's back arrow.
 */
public final class TapActionClickListener implements View.OnClickListener {
    public final TapActionConfigurationsActivity activity;
    public final int option;

    public TapActionClickListener(TapActionConfigurationsActivity activity, int option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public final void onClick(View view) {
        TapActionConfigurationsActivity a = this.activity;
        Class<?> picker;
        switch (option) {
            case 0:
                picker = GallerySelectActivity.class;
                break;
            case 1:
                picker = CalcSelectActivity.class;
                break;
            case 2:
                picker = TikTokSelectActivity.class;
                break;
            case 3:
                picker = AppSelectActivity.class;
                break;
            case 4:
                a.finish();
                return;
            default:
                picker = CalendarSelectActivity.class;
                break;
        }
        // The chosen name shows here when the picker returns, because onResume re-reads it.
        a.startActivity(new Intent(a, picker));
    }
}
