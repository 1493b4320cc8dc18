package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Judges the widget host views the accessibility service saw before a rest scan uses them. A host
 * cut by the screen (its visible bounds smaller than its bounds) means a page is still partly
 * shown, so the sightings are rejected.
 */
public final class HostSightings {
    public final boolean rejected;

    public HostSightings(boolean rejected) {
        this.rejected = rejected;
    }

    /** sightings holds BoundedLabel; offset is the wallpaper offset the scan judges. */
    public static HostSightings evaluate(Context context, List sightings, float offset) {
        for (Object item : sightings) {
            BoundedLabel sighting = (BoundedLabel) item;
            if (sighting.clipBounds != null && !sighting.clipBounds.equals(sighting.sourceBounds)) {
                return new HostSightings(true);
            }
        }
        return new HostSightings(false);
    }
}
