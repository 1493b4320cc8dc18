package unnamed;

/**
 * Receives the error of a failed request, on the main thread.
 */
public interface ErrorListener {
    void onErrorResponse(VolleyError error);
}
