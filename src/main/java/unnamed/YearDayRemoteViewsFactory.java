/*
 * Supplies one dot per day of the current year to a collection widget, showing days up to today
 * with a white dot and later days with a grey one, all tinted with the icon tint color loaded from
 * BlurConfig. onCreate and onDataSetChanged both reread today's day of year, the year's length and
 * the tint, so the list follows the date each time the widget reloads its data.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.util.Calendar;

public final class YearDayRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Must be set before onCreate runs, since onCreate, onDataSetChanged and getViewAt all use it.
     */
    public Context context;
    public int dayOfYear;
    public int maxDays;
    public int tintColor;

    @Override
    public void onCreate() {
        Calendar calendar = Calendar.getInstance();
        this.dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // getActualMaximum gives 366 in a leap year and 365 otherwise, and this becomes the item
        // count.
        this.maxDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        this.tintColor = BlurConfig.load(context).getIconTintColor();
    }

    @Override
    public void onDataSetChanged() {
        Calendar calendar = Calendar.getInstance();
        this.dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        this.maxDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        this.tintColor = BlurConfig.load(context).getIconTintColor();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return maxDays;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.year_day_dot_item);
        int day = position + 1; // Position 0 is day 1

        // Past days and today get the same white dot; on day 40, positions 0 to 39 are white and
        // 40 onward are grey.
        if (day < dayOfYear) {
            row.setImageViewResource(R.id.day_dot, R.drawable.white_dot_r2);
            row.setInt(R.id.day_dot, "setVisibility", View.VISIBLE); // Past days
        } else if (day == dayOfYear) {
            row.setImageViewResource(R.id.day_dot, R.drawable.white_dot_r2);
            row.setInt(R.id.day_dot, "setVisibility", View.VISIBLE); // Current day
        } else {
            row.setImageViewResource(R.id.day_dot, R.drawable.grey_dot_r2);
            row.setInt(R.id.day_dot, "setVisibility", View.VISIBLE); // Future days
        }
        row.setInt(R.id.day_dot, "setColorFilter", this.tintColor);
        // An empty fill-in intent is attached so each dot takes part in the collection's click
        // handling without adding extras.
        row.setOnClickFillInIntent(R.id.day_dot, new Intent());
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, and they stay stable because a position always maps to the same
        // day of the year.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
