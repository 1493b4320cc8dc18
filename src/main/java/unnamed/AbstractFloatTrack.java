/*
 * Abstract base for an indexed sequence of float values that can be reset, resized by subclasses
 * and copied.
 */
package unnamed;

public abstract class AbstractFloatTrack
{
    public abstract AbstractFloatTrack copy();

    public abstract void reset();

    public abstract int size();

    public abstract float getFloat( int index );

    public abstract void setFloat( int index, float value );
}
