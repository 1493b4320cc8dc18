package unnamed;

/**
 * Describes a processor ({@link ProcessorAndSink}): a constraint controller of WorkManager, whose
 * input is the tracker of its constraint.
 */
public final class ProcessorSpec {
    public final ProcessorInput input;

    public ProcessorSpec(ProcessorInput input) {
        this.input = input;
    }
}
