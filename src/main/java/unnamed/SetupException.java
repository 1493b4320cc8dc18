/*
 * A checked exception carrying a setup failure message, optionally with the exception that caused
 * it.
 */
package unnamed;

public class SetupException extends Exception {
    public SetupException(String message) {
        super(message);
    }

    public SetupException(String message, Exception e) {
        super(message, e);
    }
}
