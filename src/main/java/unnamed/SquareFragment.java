package unnamed;

import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.util.ArrayList;

/**
 * A widget list page with the square widgets of the category the list screen shows.
 */
public class SquareFragment extends WidgetTabFragment {
    @Override
    public ArrayList<WidgetItem> loadWidgets() {
        return WidgetCatalog2.getCategoryWidgets(tabKey);
    }
}
