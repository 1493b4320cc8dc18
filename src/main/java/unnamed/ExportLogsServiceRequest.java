/*
 * Message holding a list of resource logs plus unknown fields, encoded through the shared static
 * ADAPTER. The list is stored through ConstraintUtils.immutableCopyOf under the field name
 * resource_logs. Equality and hashing both combine getValue() with that list, and the hash is
 * memoized in cacheKey.
 */
package unnamed;

import okio.ByteString;

import java.util.List;

/**
 * Request to export logs to a server.
 */
public final class ExportLogsServiceRequest extends ValueHolder {
  public static final ExportLogsServiceRequestAdapter ADAPTER =
      new ExportLogsServiceRequestAdapter(ExportLogsServiceRequest.class);

  public final List resourceLogs;

  public ExportLogsServiceRequest(List resource_logs, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.resourceLogs = ConstraintUtils.immutableCopyOf("resource_logs", resource_logs);
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ExportLogsServiceRequest)) return false;
    ExportLogsServiceRequest o = (ExportLogsServiceRequest) other;
    return getValue().equals(o.getValue())
        && resourceLogs.equals(o.resourceLogs);
  }

  @Override
  public final int hashCode() {
    int result = cacheKey;
    // Zero marks the hash as not yet computed, so a hash whose real value is 0 is recomputed on
    // every call.
    if (result == 0) {
      result = getValue().hashCode();
      result = result * 37 + resourceLogs.hashCode();
      cacheKey = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (!resourceLogs.isEmpty()) builder.append(", resource_logs=").append(resourceLogs);
    // replace(0, 2, ...) swaps the leading ", " for the class prefix; with an empty list the
    // builder is empty, the end index is clamped to 0, and the result is
    // ExportLogsServiceRequest{}.
    return builder.replace(0, 2, "ExportLogsServiceRequest{").append('}').toString();
  }
}
