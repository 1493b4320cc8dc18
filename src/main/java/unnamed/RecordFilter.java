/*
 * An immutable filter with an optional id, count, amount and list of filter items, all nullable.
 * The mask constructor nulls each argument whose bit is set (1 id, 2 count, 4 amount, 8 items).
 * The no-argument constructor passes 15, so every field starts as null.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RecordFilter {
    public final Long id;
    public final Integer count;
    public final BigDecimal amount;
    public final List items;

    public RecordFilter() {
        this((Long) null, (Integer) null, (BigDecimal) null, (List) null, 15, (DefaultConstructorMarker) null);
    }

    public RecordFilter(Long id, Integer count, BigDecimal amount, List<FilterItem> items) {
        this.id = id;
        this.count = count;
        this.amount = amount;
        // Stores the caller's list reference without copying, so later changes to that list show
        // up here.
        this.items = items;
    }

    public RecordFilter(Long id, Integer count, BigDecimal amount, List items, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : count, (mask & 4) != 0 ? null : amount, (mask & 8) != 0 ? null : items);
    }
}
