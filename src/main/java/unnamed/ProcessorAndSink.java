/*
 * Holds a ProcessorSpec and a ResultSink together as one unchangeable pair.
 */
package unnamed;

public final class ProcessorAndSink {
    public final ProcessorSpec spec;
    public final ResultSink sink;

    public ProcessorAndSink(ProcessorSpec spec, ResultSink sink) {
        this.spec = spec;
        this.sink = sink;
    }
}
