package unnamed;

/**
 * The result a WorkManager worker returns (ListenableWorker.Result): SuccessResult, FailureResult
 * or RetryResult.
 */
public abstract class RetryBase {
}
