/*
 * A placement callback that lays out an array of sized items in one pass. When invoked with a
 * PlacementHelper, it passes each item to ItemLayoutHelper.layoutItem along with the matching
 * decoration, the layout direction, both inset values and the density, then returns Unit.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ItemLayoutAction
implements Function1 {
    public final List decorations;
    public final NestedScrollState layoutInfo;
    public final InsetValue leftInset;
    public final SizedPainter[] items;
    public final LayoutSettings settings;
    public final InsetValue rightInset;

    public ItemLayoutAction(SizedPainter[] snItems, List decorations, NestedScrollState layoutInfo, InsetValue leftInset, InsetValue rightInset, LayoutSettings settings) {
        this.items = snItems;
        this.decorations = decorations;
        this.layoutInfo = layoutInfo;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.settings = settings;
    }

    @Override
    public final Object invoke(Object object) {
        PlacementHelper placementScope = (PlacementHelper)object;
        SizedPainter[] snItems = this.items;
        int index = 0;
        int count = snItems.length;
        // decorations needs at least as many entries as items, because item n reads decoration n.
        // Direction and insets are read on every pass, not fixed at construction.
        while (index < count) {
            SizedPainter item = snItems[index];
            ItemLayoutHelper.layoutItem(placementScope, item, (Decoration)this.decorations.get(index), this.layoutInfo.getLayoutDirection(), this.leftInset.value, this.rightInset.value, this.settings.density);
            ++index;
        }
        return Unit.INSTANCE;
    }
}
