/*
 * Thin static wrapper that turns a number of meters into a Health Connect Length.
 */
package unnamed;

import androidx.health.connect.client.units.Length;

public final class Distances {

    public static Length ofMeters(double meters) {
        return Length.meters(meters);
    }
}
