package unnamed;

/**
 * Channel that ProcessingContinuation saves across a suspension of Processor.process.
 */
public interface ProcessingChannel {
}
