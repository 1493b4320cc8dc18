package unnamed;

/**
 * A metric instrument builder that takes a description and a unit.
 */
public interface DescribableInstrumentBuilder {
    DescribableInstrumentBuilder setDescription(String description);

    DescribableInstrumentBuilder setUnit(String unit);
}
