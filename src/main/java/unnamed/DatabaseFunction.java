package unnamed;

/**
 * A function over the datatransport event store's database (the store's Function of
 * SQLiteDatabase), run inside one of its transactions.
 */
public interface DatabaseFunction {
    Object apply(Object database);
}
