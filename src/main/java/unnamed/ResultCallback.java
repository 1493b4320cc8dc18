/*
 * A one-method callback handed a ResultEvent, so a lambda can implement it.
 */
package unnamed;

public interface ResultCallback {
    void onResult(ResultEvents.ResultEvent resultEvent);
}
