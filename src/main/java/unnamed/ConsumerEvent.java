package unnamed;

/** An event handed to {@link EventConsumer}s. */
public class ConsumerEvent {
}
