package unnamed;

/** Abstract base of a message type ({@link MessageBase}); it declares nothing itself. */
public abstract class MessageSupport {
}
