package unnamed;

/** Wire field types of a map entry's key and value ({@link ip2}). */
public enum ll5 {
    STRING,
    MESSAGE
}
