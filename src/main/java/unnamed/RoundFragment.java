package unnamed;

import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.util.ArrayList;

/**
 * A widget list page with the responsive (round-cornered) widgets of the category the list
 * screen shows.
 */
public class RoundFragment extends WidgetTabFragment {
    @Override
    public ArrayList<WidgetItem> loadWidgets() {
        return CategoryWidgetCatalog.getWidgetsForCategory(tabKey);
    }
}
