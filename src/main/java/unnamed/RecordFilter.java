package unnamed;

import java.math.BigDecimal;
import java.util.List;

public final class RecordFilter {
    public final Long id;
    public final Integer count;
    public final BigDecimal amount;
    public final List items;

    public RecordFilter() {
        // 15 sets all four mask bits, so every field starts null.
        this((Long) null, (Integer) null, (BigDecimal) null, (List) null, 15, (ConstructorMarker) null);
    }

    public RecordFilter(Long id, Integer count, BigDecimal amount, List<FilterItem> items) {
        this.id = id;
        this.count = count;
        this.amount = amount;
        this.items = items;
    }

    /**
     * Bits 1, 2, 4 and 8 force id, count, amount and items to null before delegating.
     */
    public RecordFilter(Long id, Integer count, BigDecimal amount, List items, int mask, ConstructorMarker marker) {
        if ((mask & 1) != 0) {
            id = null;
        }

        if ((mask & 2) != 0) {
            count = null;
        }

        if ((mask & 4) != 0) {
            amount = null;
        }

        if ((mask & 8) != 0) {
            items = null;
        }

        this(id, count, amount, items);

    }
}
