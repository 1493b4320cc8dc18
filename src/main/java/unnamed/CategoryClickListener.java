package unnamed;

import com.renroza.liquidglass.widgets.helper.WidgetCategory;
import com.renroza.liquidglass.widgets.helper.WidgetItem;

/**
 * What a tap on a row of a {@link CategoryAdapter} opens: a category, or a widget when the list
 * shows widgets.
 */
public interface CategoryClickListener {
    void openCategory(WidgetCategory category);

    /** Widget rows are ignored unless a listener handles them. */
    default void openWidget(WidgetItem widget) {
    }
}
