package unnamed;

/** Describes a processor ({@link ProcessorAndSink}). */
public final class ProcessorSpec {
}
