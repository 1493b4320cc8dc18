/*
 * Wraps a MetricReader with an id taken from a process-wide counter. equals, hashCode and toString
 * use only that id, so two wrappers of the same reader are never equal.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class RegisteredReader {
  public static final AtomicInteger nextId = new AtomicInteger(1);

  public final MetricReader reader;

  /**
   * incrementAndGet on a counter that starts at 1 makes the first id 2. Past Integer.MAX_VALUE,
   * ids wrap to negative values.
   */
  public final int registrationId = nextId.incrementAndGet();

  public RegisteredReader(MetricReader reader) {
    this.reader = reader;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof RegisteredReader)) {
      return false;
    } else {
      int otherRegistrationId = ((RegisteredReader) other).registrationId;

      return this.registrationId == otherRegistrationId;
    }
  }

  @Override
  public int hashCode() {
    return registrationId;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RegisteredReader{");
    sb.append(registrationId).append("}");

    return sb.toString();
  }
}
