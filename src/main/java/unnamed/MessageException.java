/*
 * RuntimeException that carries only a message string.
 */
package unnamed;

public final class MessageException extends RuntimeException {
    public MessageException(String str) {
        super(str);
    }
}
