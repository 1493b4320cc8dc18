package unnamed;

/**
 * State that SuspendCallContinuation saves across a suspension of SemanticsLayoutRunner.runStep.
 */
public interface StepState {
}
