package unnamed;

/**
 * Context that SuspendCallContinuation saves across a suspension of SemanticsLayoutRunner.runStep.
 */
public interface StepContext {
}
