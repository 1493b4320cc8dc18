package unnamed;

/** Receives a processor's results ({@link ProcessorAndSink}). */
public interface ResultSink {
}
