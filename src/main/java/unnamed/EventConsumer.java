package unnamed;

/** Takes the events a publisher hands it, one at a time. */
public interface EventConsumer {
    void accept(ConsumerEvent event);
}
