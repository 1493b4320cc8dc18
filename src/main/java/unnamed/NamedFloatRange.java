/*
 * Holds a name and a float range; the constructor takes start before end.
 */
package unnamed;

public final class NamedFloatRange {
    public final String name;
    public final float end;
    public final float start;

    public NamedFloatRange(String name, float start, float end) {
        this.name = name;
        this.end = end;
        this.start = start;
    }
}
