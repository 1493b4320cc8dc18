/*
 * Formats a millisecond count as a compact duration and appends it to a builder the caller
 * supplies.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DurationFormat {
  public static final StringBuilder sharedBuilder;

  static {
    new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
    new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    sharedBuilder = new StringBuilder(33);
  }

  /**
   * Units whose value is zero are left out: 3600000 gives 1h, and 90061001 gives 1d1h1m1s1ms (one
   * unit of each). Zero alone gives 0s, and negative values get a leading minus.
   */
  public static void appendDuration(final long millis, final StringBuilder builder) {
    if (millis == 0L) {
      builder.append("0s");
      return;
    }
    // Grows the builder once up front instead of on each append.
    builder.ensureCapacity(builder.length() + 27);
    boolean wasMinValue = false;
    long r = millis;
    if (r < 0L) {
      builder.append("-");
      if (r != Long.MIN_VALUE) {
        r = -r;
      } else {
        // Long.MIN_VALUE cannot be negated; the missing millisecond is added back after the days
        wasMinValue = true;
        r = 9223372036854775807L;
      }
    }
    if (r >= 86400000L) {
      builder.append(r / 86400000L);
      builder.append("d");
      r %= 86400000L;
    }
    if (wasMinValue)
      r += 1L;
    if (r >= 3600000L) {
      builder.append(r / 3600000L);
      builder.append("h");
      r %= 3600000L;
    }
    if (r >= 60000L) {
      builder.append(r / 60000L);
      builder.append("m");
      r %= 60000L;
    }
    if (r >= 1000L) {
      builder.append(r / 1000L);
      builder.append("s");
      r %= 1000L;
    }
    // Leftover milliseconds are printed only when nonzero.
    if (r > 0L) {
      builder.append(r);
      builder.append("ms");
    }
  }
}
