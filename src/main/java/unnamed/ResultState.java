package unnamed;

/**
 * State that ResultContinuation saves across a suspension of ResultProcessor.processResult.
 */
public interface ResultState {
}
