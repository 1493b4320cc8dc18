package unnamed;

import java.util.function.Function;

/**
 * Functions chosen by kind: 5 gives an attribute entry's key (the sort key of a
 * {@link SortedList}), 29 gives a status code's text, 8 an observable measurement's instrument
 * descriptor and 9 the stream of its storages.
 */
public final class IndexedMapper implements Function {
    public final int kind;

    public IndexedMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 5:
                return ((Entry) value).key;
            case 8:
                return ((InstrumentRegistration) value).descriptor;
            case 9:
                return ((InstrumentRegistration) value).storages.stream();
            default:
                return String.valueOf(value);
        }
    }
}
