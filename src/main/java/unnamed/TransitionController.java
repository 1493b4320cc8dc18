/*
 * Contract for a transition that reports its progress and readiness.
 */
package unnamed;

public interface TransitionController {
    float getProgress();

    boolean isReady();
}
