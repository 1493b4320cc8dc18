package unnamed;

/**
 * Receives the parsed result of a request, on the main thread.
 */
public interface ResponseListener {
    void onResponse(Object response);
}
