/*
 * Acts as a stateless constant: every MeterConfig equals every other and has a fixed hash code and
 * text, so any instance can stand in for INSTANCE.
 */
package unnamed;

public final class MeterConfig {
    public static final MeterConfig INSTANCE = new MeterConfig();

    public final boolean equals(Object other) {
        if (other != this) {
            return (other instanceof MeterConfig) && true;
        }
        return true;
    }

    public final int hashCode() {
        return 1001100;
    }

    public final String toString() {
        return "MeterConfig{enabled=true}";
    }
}
