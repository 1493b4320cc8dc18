/*
 * Single-method interface that returns an ExporterMetricsRecording for an int index.
 */
package unnamed;

public interface EntryProvider {
    ExporterMetricsRecording getEntryAt(int index);
}
