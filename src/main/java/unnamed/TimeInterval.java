/*
 * Describes a time span by its start and end instants and the zone offset at each end.
 */
package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

public interface TimeInterval extends DeviceProvider {
    Instant getStartTime();

    Instant getEndTime();

    ZoneOffset getStartZoneOffset();

    ZoneOffset getEndZoneOffset();
}
