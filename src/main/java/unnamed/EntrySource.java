package unnamed;

/**
 * The export metrics of an exporter (OpenTelemetry's ExporterInstrumentation): table hands out a
 * recording for each export, given its item count.
 */
public final class EntrySource {
    public final EntryProvider table;

    public EntrySource(EntryProvider table) {
        this.table = table;
    }
}
