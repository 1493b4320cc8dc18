package unnamed;

import java.util.function.BiConsumer;

/**
 * Extended attributes of OpenTelemetry's log records (the incubator's ExtendedAttributes): each
 * entry handed to forEach as an AttributeName and its value.
 */
public interface AttributeBag {
    boolean isEmpty();

    void forEach(BiConsumer consumer);
}
