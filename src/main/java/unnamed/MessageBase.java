/*
 * An abstract layer that adds nothing to MessageSupport.
 */
package unnamed;

public abstract class MessageBase extends MessageSupport {}
