/*
 * Adapts an AdapterView item click into a single call to the static
 * WeatherLocationInput.onSuggestionClick. The input helper, search field, activity and anchor view
 * are captured once when the listener is built. Each click passes them to that call, together with
 * the clicked parent, view, position and id.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

/**
 * Forwards a suggestion click to {@link WeatherLocationInput#onSuggestionClick}.
 */
public final class WeatherLocationItemClickListener
        implements AdapterView.OnItemClickListener {

    /**
     * Set once in the constructor and reused unchanged for every click, so they must stay valid
     * for as long as the list can be clicked.
     */
    public final WeatherLocationInput locationInput;
    public final EditText searchField;
    public final Activity activity;
    public final View anchorView;

    public WeatherLocationItemClickListener(WeatherLocationInput locationInput,
                                            EditText searchField,
                                            Activity activity,
                                            View anchorView) {
        this.locationInput = locationInput;
        this.searchField = searchField;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the captured objects first and the click details after, in the order the static
        // method takes them.
        WeatherLocationInput.onSuggestionClick(
                locationInput,
                searchField,
                activity,
                anchorView,
                parent,
                view,
                position,
                id
        );
    }
}
