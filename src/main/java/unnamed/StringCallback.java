package unnamed;

/**
 * Callback that receives one string result.
 */
public interface StringCallback {
    void accept(String result);
}
