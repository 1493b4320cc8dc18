/*
 * Four possible outcomes of a redirect attempt, none through cancelled.
 */
package unnamed;

public enum RedirectResult {
    None,
    Cancelled,
    Redirected,
    RedirectCancelled
}
