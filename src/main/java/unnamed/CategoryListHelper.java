package unnamed;

import com.renroza.liquidglass.widgets.helper.WidgetCategory;

import java.util.List;

/**
 * Builds the widget picker's category list.
 */
public final class CategoryListHelper {
    private CategoryListHelper() {
    }

    /** Appends a category with its icon; the list order is the order on screen. */
    public static void addCategory(int iconRes, String name, List<WidgetCategory> categories) {
        categories.add(new WidgetCategory(name, iconRes));
    }
}
