package unnamed;

/**
 * A SQL query with its bound arguments (Room's RoomSQLiteQuery): name is the SQL, and for each
 * argument index from 1, types tells which array holds its value (1 longs, 2 ints, 3 strings,
 * 4 bytes, 5 a null, which no array holds).
 */
public final class TypedEntries {
    public String name;
    public int[] types;
    public long[] longs;
    public int[] ints;
    public String[] strings;
    public byte[][] bytes;
}
