/*
 * Plain mutable holder for a track's title, position, duration and playing flag.
 */
package unnamed;

public final class TrackInfo {

    public String title;

    public long position;

    public long duration;

    public boolean playing;
}
